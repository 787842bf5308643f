/*
 * Single callback that receives a string of song ids and the numeric playlist id.
 */
package com.mitara.music.base;

/**
 * 当歌单创建成功时回调
 */
public interface ICreatePlaylistListener {
    public void onSuccess(String songIds, long playlistId);
}
