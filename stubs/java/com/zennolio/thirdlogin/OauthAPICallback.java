/*
 * Stand-in for the WeChat sign-in library "com.zennolio.thirdlogin": the callback of a WeChat sign-in
 * request. Its callers override nothing.
 */
package com.zennolio.thirdlogin;

public interface OauthAPICallback {
}
