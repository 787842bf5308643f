/*
 * Declares one callback that delivers a recognition result as song play info.
 */
package com.mitara.music.mvp.views;

import app.cloud.bean.SongPlayInfo;

public interface BottomPanelsIView extends View {

    void showRecognizeResult(SongPlayInfo result);
}
