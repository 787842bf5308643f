/*
 * Cloud response with an untyped Object payload and no added members.
 */
package com.mitara.music.cloudservice.response;

public class StyleEntityResponse extends BaseCloudResponse<Object> {
}
