/*
 * Marker type with no members; binders such as ViewHolderMusic receive it and cast it to their
 * concrete model.
 */
package com.mitara.music.ui.widgets.voice.model;

public interface IModel {
}
