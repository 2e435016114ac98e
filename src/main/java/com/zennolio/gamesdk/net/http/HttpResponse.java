package com.zennolio.gamesdk.net.http;

// 应答的原始回调参数
public class HttpResponse {
}
