package com.zennolio.gamesdk.net.model;

/**
 * 账号升级验证码的应答
 */
public class UpdaMobileCode extends BaseData {
}
