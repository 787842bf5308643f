package com.netease.cloudmusic.utils;

import android.content.Context;

import com.mitara.music.SmartisanApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NeteaseMusicUtils {

    static {
        try {
            System.loadLibrary("poison");
            // Runs once, on first use of this class; the library must be loaded before any native
            // method here can be called.
            nativeInit(SmartisanApplication.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getMp3Url(long docId) {
        String url = null;
        List<String> headerList = new ArrayList<String>();
        headerList.add("http://m1.music.126.net/"
                + getBase64DigestString(String.valueOf(docId)) + "/" + docId
                + ".mp3");
        headerList.add("http://m2.music.126.net/"
                + getBase64DigestString(String.valueOf(docId)) + "/" + docId
                + ".mp3");
        // A new Random each call picks index 0 or 1, so either host is equally likely; the digest
        // path is the same for both.
        int index = new Random().nextInt(headerList.size());
        url = headerList.get(index);
        return url;
    }

    public static native void nativeInit(final Context context);

    public static native String getUrlParameters(String url, String method);

    public static native String getBase64DigestString(String id);
}
