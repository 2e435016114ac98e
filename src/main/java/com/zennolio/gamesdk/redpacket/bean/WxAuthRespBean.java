package com.zennolio.gamesdk.redpacket.bean;

/**
 * 绑定微信的应答，只看 ret
 */
public class WxAuthRespBean {
}
