/*
 * Checked exception whose message carries a "MIMEException : " prefix; a null message prints as
 * that prefix followed by null.
 */
package com.ixderex.music.net;

import androidx.annotation.Keep;

@Keep
public class MIMEException extends Exception {

	public static final long serialVersionUID = -2357842953614453050L;
	
	@Override
	public String getMessage() {
		return "MIMEException : " + super.getMessage();
	}

}
