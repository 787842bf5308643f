/*
 * Response whose payload is a bare list of CollectTags.
 */
package com.mitara.music.cloudservice.response;

import com.mitara.music.cloudservice.Bean.CollectTags;

import java.util.List;

public class CollectTagsResponse extends BaseCloudResponse<List<CollectTags>> {
}
