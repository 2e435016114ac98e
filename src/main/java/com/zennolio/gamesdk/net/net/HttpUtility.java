package com.zennolio.gamesdk.net.net;

/**
 * Base of DomainConfig
 */
public class HttpUtility {
}
