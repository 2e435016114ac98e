/*
 * Stand-in for the image-loading library "com.xx.commom.glide": e.a.f is a target that receives the loaded image
 * (a(resource, transition) = onResourceReady), called on the main thread.
 */
package com.xx.commom.glide.e.a;

import com.xx.commom.glide.e.b.b;

public abstract class f<R> {

    public abstract void a(R resource, b<? super R> transition);
}
