/*
 * Radio2 subclass that adds a background resource id starting at -1, and a constructor copying
 * name, category type, id, logo, play count and songs from an existing Radio2.
 */
package app.cloud.radio;

import app.cloud.bean.Radio2;

public class RadioCategory extends Radio2 {

    public int mBackgroudResId = -1;

    public int getBackgroudResId() {
        return mBackgroudResId;
    }

    public void setBackgroudResId(int backgroudResId) {
        this.mBackgroudResId = backgroudResId;
    }

    public RadioCategory(Radio2 radio) {
        setRadioName(radio.getRadioName());
        setCategoryType(radio.getCategoryType());
        setRadioId(radio.getRadioId());
        setRadioLogo(radio.getRadioLogo());
        setPlayCount(radio.getPlayCount());
        setSongs(radio.getSongs());
    }

    public RadioCategory() {
    }
}
