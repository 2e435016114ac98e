/*
 * Stand-in for the MSA device-id SDK (com.bun.*): the listener that receives the ids.
 */
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
