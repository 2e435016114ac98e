/*
 * Adds nothing to JsonCallback; subclasses still implement onSuccess(T).
 */
package com.zennolio.gamesdk.net.http;

public abstract class JsonResultCallback<T> extends JsonCallback<T> {

    public JsonResultCallback(Class<T> clazz) {
        super(clazz);
    }
}
