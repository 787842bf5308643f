/*
 * Cloud response whose payload type is VipTypeResponse2, with nothing added.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.VipTypeResponse2;

public class VipTypeResponse extends BaseCloudResponse<VipTypeResponse2> {
}
