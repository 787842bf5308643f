/*
 * Declares no members and is a common supertype for model interfaces.
 */
package com.mitara.music.data.base;

public interface BaseModel {

}
