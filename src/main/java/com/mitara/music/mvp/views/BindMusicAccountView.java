/*
 * An empty view contract that adds nothing to the base View type.
 */
package com.mitara.music.mvp.views;

public interface BindMusicAccountView extends View {

}
