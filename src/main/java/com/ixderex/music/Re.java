package com.ixderex.music;

import androidx.annotation.Keep;

/**
 *自定义声明的一个占位R文件
 **/
@Keep
public final class Re {

	/**id的占位类*/
	@Keep
	public static final class id {
		/**
		 * Non-final, so this id can be reassigned at runtime.
		 */
		public static int img_tag=0x7f020000;
	}
	
	/**attr的占位类*/
	@Keep
	public static final class attr {

	}

}
