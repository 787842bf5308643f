/*
 * Response whose payload is a single Artist2.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.Artist2;

public class ArtistDetailResponse extends BaseCloudResponse<Artist2> {
}
