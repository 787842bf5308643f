/*
 * Declares getters, beyond BaseModel, for a genre index (Integer) and a genre key (String), each
 * in default, Cn, Kr, Tw and Jp forms.
 */
package com.mitara.music.data.genrekey;

import com.mitara.music.data.base.BaseModel;

public interface GenreKeyModel extends BaseModel {
    Integer getGenreIndex();
    Integer getGenreIndexCn();
    Integer getGenreIndexKr();
    Integer getGenreIndexTw();
    Integer getGenreIndexJp();

    String getGenreKey();
    String getGenreKeyCn();
    String getGenreKeyKr();
    String getGenreKeyTw();
    String getGenreKeyJp();

}
