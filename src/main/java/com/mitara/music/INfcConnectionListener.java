/*
 * Callbacks to turn a Track into an NDEF message and to handle an incoming NFC Intent.
 */
package com.mitara.music;

import android.content.Intent;
import android.nfc.NdefMessage;

import com.mitara.music.entity.Track;

public interface INfcConnectionListener {
    NdefMessage createNfcMessage(Track track);

    void onReceiveNfcMessage(Intent intent);
}
