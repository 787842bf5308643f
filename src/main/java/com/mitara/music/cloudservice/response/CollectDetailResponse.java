/*
 * Response whose payload is a single MusicCollection.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.MusicCollection;

public class CollectDetailResponse extends BaseCloudResponse<MusicCollection> {
}
