/*
 * Declares getters, beyond BaseModel, for a title index (Integer) and a title key (String), each
 * in default, Cn, Kr, Tw and Jp forms.
 */
package com.mitara.music.data.titlekey;

import com.mitara.music.data.base.BaseModel;

public interface TitleKeyModel extends BaseModel {
    Integer getTitleIndex();
    Integer getTitleIndexCn();
    Integer getTitleIndexKr();
    Integer getTitleIndexTw();
    Integer getTitleIndexJp();

    String getTitleKey();
    String getTitleKeyCn();
    String getTitleKeyKr();
    String getTitleKeyTw();
    String getTitleKeyJp();

}
