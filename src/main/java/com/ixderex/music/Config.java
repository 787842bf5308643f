/*
 * Holds the shared character encoding name, a mutable static that defaults to UTF-8.
 */
package com.ixderex.music;

import androidx.annotation.Keep;

@Keep
public class Config {
    public static String ENCODING = "UTF-8";

}
