/*
 * Throws IllegalArgumentException with the given message and never returns normally.
 */
package com.zennolio.gamesdk.net.validation;

public class Preconditions {
    public static void failWith(String msg) {
        throw new IllegalArgumentException(msg);
    }
}
