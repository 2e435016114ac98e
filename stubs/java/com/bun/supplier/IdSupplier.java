/*
 * Stand-in for the MSA device-id SDK (com.bun.*): the ids handed to the listener.
 */
package com.bun.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
