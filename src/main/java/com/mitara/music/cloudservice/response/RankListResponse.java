/*
 * Response whose payload is a bare list of RankCategory.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.RankCategory;

import java.util.List;

public class RankListResponse extends BaseCloudResponse<List<RankCategory>> {
}
