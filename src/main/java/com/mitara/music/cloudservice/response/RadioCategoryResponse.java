/*
 * Category response whose categories are typed as Object, so Gson fills them with generic maps,
 * lists and primitives.
 */
package com.mitara.music.cloudservice.response;

import java.util.List;

public class RadioCategoryResponse extends BaseCloudResponse<RadioCategoryResponse.Categories> {

    public static class Categories {
        public List<Object> categories;
    }
}
