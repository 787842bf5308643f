/*
 * Cloud response whose payload type is SongPlayInfo, with nothing added.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.SongPlayInfo;

public class SongDetailResponse extends BaseCloudResponse<SongPlayInfo> {
}
