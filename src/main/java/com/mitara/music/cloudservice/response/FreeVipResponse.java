package com.mitara.music.cloudservice.response;

/**
 * Answer of the free membership request.
 */
public class FreeVipResponse extends BaseCloudResponse<Object> {
}
