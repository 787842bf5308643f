/*
 * Declares login callbacks: a success start, an error carrying the throwable, and completion.
 */
package com.mitara.music.mvp.views;

public interface LoginView extends View {
    void onSuccessStart();

    void onLoginError(Throwable throwable);

    void onLoginCompleted();
}
