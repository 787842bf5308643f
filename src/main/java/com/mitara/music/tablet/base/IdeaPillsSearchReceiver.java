/*
 * Receives broadcasts and, for the SEARCH_WINDOW_SELECTED action only, hands the whole intent to
 * the listener given at construction.
 */
package com.mitara.music.tablet.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.music.util.Logger;

public class IdeaPillsSearchReceiver extends BroadcastReceiver {
    public OnSearchWindowReceiveListener mListener;

    public IdeaPillsSearchReceiver(OnSearchWindowReceiveListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("IdeaPillsSearchReceiver onReceive action:" + action + " mListener:" + mListener);
        // isEmpty covers both a null and an empty action.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("android.intent.action.SEARCH_WINDOW_SELECTED")) {// 搜索窗口启动音乐页面
            // With no listener the matching broadcast is simply dropped.
            if(mListener != null){
                mListener.startMusicTabletMain(intent);
            }
        }
    }

    
}
