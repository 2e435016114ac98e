package com.zennolio.gamesdk.net.http;

public abstract class JsonCallback2<T> extends JsonCallback<T> {

    public JsonCallback2(Class<T> clazz) {
        super(clazz);
    }
}
