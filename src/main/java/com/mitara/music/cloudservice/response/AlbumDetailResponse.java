/*
 * Response whose payload is a single AlbumInfo.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.AlbumInfo;

public class AlbumDetailResponse extends BaseCloudResponse<AlbumInfo> {
}
