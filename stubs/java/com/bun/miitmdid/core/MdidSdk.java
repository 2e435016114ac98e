/*
 * Stand-in for the MSA device-id SDK (com.bun.*): this device answers "not supported"
 * (NOT_SUPPORTED, the init code after which no ids are delivered); the listener is never called.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdk {

    public static final int NOT_SUPPORTED = 1008612;

    public int InitSdk(Context context, IIdentifierListener listener) {
        return NOT_SUPPORTED;
    }
}
