/*
 * Requires a response class and makes subclasses implement the typed onSuccess hook.
 */
package com.zennolio.gamesdk.net.http;

public abstract class JsonCallback<T> extends HttpCallback<T> {

    public JsonCallback(Class<T> clazz) {
        super(clazz);
    }

    @Override
    protected abstract void onSuccess(T data);
}
