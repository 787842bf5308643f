/*
 * Response whose payload is a UserProfile.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.UserProfile;

public class MemberInfoResponse extends BaseCloudResponse<UserProfile> {
}
