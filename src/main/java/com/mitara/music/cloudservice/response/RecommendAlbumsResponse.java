/*
 * Response whose payload is a bare list of AlbumInfo.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.AlbumInfo;

import java.util.List;

public class RecommendAlbumsResponse extends BaseCloudResponse<List<AlbumInfo>> {
}
