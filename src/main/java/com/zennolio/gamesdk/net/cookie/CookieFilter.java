package com.zennolio.gamesdk.net.cookie;

/**
 * Filters {@linkplain Cookie cookies}.
 */
public interface CookieFilter {

	/**
	 * Filters cookies using own logic.
	 *
	 * @param cookie cookie obj {@linkplain Cookie}
	 * @return whether the cookie matches
	 */
	boolean matches(Cookie cookie);

}
