/*
 * Response whose payload is a single Radio2.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.Radio2;

public class RadioDetailResponse extends BaseCloudResponse<Radio2> {
}
