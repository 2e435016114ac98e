package com.zennolio.mobile.eventbus;

/**
 * 修改密码成功
 */
public class ChangePasswordEvent {
}
