/*
 * Response whose payload is a bare Integer.
 */
package com.mitara.music.cloudservice.response;

public class CreateCollectResponse extends BaseCloudResponse<Integer> {
}
