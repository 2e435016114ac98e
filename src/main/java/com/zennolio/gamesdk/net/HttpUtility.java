package com.zennolio.gamesdk.net;

/**
 * Base of DomainConfig
 */
public class HttpUtility {
}
