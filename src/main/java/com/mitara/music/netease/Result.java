package com.mitara.music.netease;

import java.util.List;

/**
 * One page of the legacy catalogue's answer: status code, the items, and whether more follow.
 */
public class Result<T> {
    public int code;
    public boolean hasMore;
    public List<T> data;
}
