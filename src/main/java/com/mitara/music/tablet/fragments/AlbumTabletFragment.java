/*
 * Tablet album page; it inherits all behaviour from AlbumFragment unchanged.
 */
package com.mitara.music.tablet.fragments;

import com.mitara.music.fragments.AlbumFragment;

public class AlbumTabletFragment extends AlbumFragment {
}
