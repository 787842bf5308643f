/*
 * Maps the placeholder id img_tag onto an array resource id from the app's generated R class.
 */
package com.ixderex.music;

import androidx.annotation.Keep;
import com.mitara.music.R;

/**
 *自定义声明的一个占位R文件
 **/
@Keep
public final class Re {

	/**id的占位类*/
	@Keep
	public static final class id {
		public static int img_tag=R.array.data_tracker_tab_switch_click_index;
	}
	
	/**attr的占位类*/
	@Keep
	public static final class attr {

	}

}
