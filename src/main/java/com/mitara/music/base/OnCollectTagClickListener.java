/*
 * Single callback that receives the collect tag that was clicked.
 */
package com.mitara.music.base;

import com.mitara.music.cloudservice.Bean.CollectTag;

public interface OnCollectTagClickListener {
    public void onCollectTagClick(CollectTag tag);
}
