/*
 * Payment hook that takes XXPayParams, plus the inherited isValid string check.
 */
package com.zennolio.game.sdk;

public interface PayCallback extends StringChecker {

    public void pay(XXPayParams params);

}
