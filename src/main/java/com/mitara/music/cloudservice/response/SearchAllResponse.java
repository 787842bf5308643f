/*
 * Response whose payload is a SearchResult2.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SearchResult2;

public class SearchAllResponse extends BaseCloudResponse<SearchResult2> {
}
