/*
 * Declares a serializable class with no fields or methods of its own.
 */
package com.mitara.music.cloudservice.response;

import java.io.Serializable;

public class ServerOrderError implements Serializable {

}
