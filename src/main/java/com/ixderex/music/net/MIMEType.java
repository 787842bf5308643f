/*
 * String constants naming the top-level text and image MIME families.
 */
package com.ixderex.music.net;

import androidx.annotation.Keep;

@Keep
public class MIMEType {
	
	public static final String TEXT = "text";
	
	public static final String IMAGE = "image";
	
}
