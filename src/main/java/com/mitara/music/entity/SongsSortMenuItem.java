/*
 * Sort-menu entry that adapts a title, an icon drawable resource id and a selected flag to the
 * menu item base class it extends.
 */
package com.mitara.music.entity;

import android.widget.ImageView;

import mitara.widget.support.AbsSmartisanMenuItem;

public class SongsSortMenuItem extends AbsSmartisanMenuItem{
	public String title;
	public int iconRes;
	public boolean isSelected;

	public SongsSortMenuItem(String t, int ico, boolean isSelected) {
		title = t;
		iconRes = ico;
		this.isSelected = isSelected;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setMenuIcon(ImageView icon) {
		icon.setImageResource(iconRes);
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean checkIcon) {
		isSelected = checkIcon;
	}
}
