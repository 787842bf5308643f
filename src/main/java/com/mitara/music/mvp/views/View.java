package com.mitara.music.mvp.views;

/**
 * Base marker interface for the views of the MVP layer.
 */
public interface View {

}
