/*
 * Saves SharedPreferences edits through apply when the platform has it, looked up once by
 * reflection, and otherwise through commit.
 */
package app.music.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsCompat {

    public static final Method applyMethod = lookupApplyMethod();

    public static Method lookupApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException noSuchMethodException) {
            return null;
        }
    }

    /**
     * Falls back to a synchronous commit when apply is missing or its reflective call throws, so
     * the edit is still written.
     */
    public static void applyEditor(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException invocationTargetException) {
            } catch (IllegalAccessException illegalAccessException) {
            }
        }

        editor.commit();
    }
}
