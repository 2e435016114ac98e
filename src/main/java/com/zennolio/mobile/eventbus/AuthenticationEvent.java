package com.zennolio.mobile.eventbus;

/**
 * 实名认证成功
 */
public class AuthenticationEvent {
}
