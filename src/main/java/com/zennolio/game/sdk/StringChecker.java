/*
 * A single check of whether a string is valid, inherited by GameCallback and PayCallback.
 */
package com.zennolio.game.sdk;

public interface StringChecker {

    public boolean isValid(String value);
}
