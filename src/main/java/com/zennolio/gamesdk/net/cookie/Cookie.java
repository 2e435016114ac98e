package com.zennolio.gamesdk.net.cookie;

/**
 * A cookie, as handed to {@link CookieFilter}.
 */
public class Cookie {
}
