/*
 * Response whose payload is a LoginResult.
 */
package com.mitara.music.cloudservice.response;

import app.cloud.bean.LoginResult;

public class LoginResponse extends BaseCloudResponse<LoginResult> {
}
