/*
 * Holds one ContextWrapper in a public, reassignable field for other code to read.
 */
package app.service;

import android.content.ContextWrapper;

public class ContextHolder {
    public ContextWrapper contextWrapper;

    public ContextHolder(ContextWrapper context) {
        this.contextWrapper = context;
    }
}
