/*
 * Stand-in for the image-loading library "com.xx.commom.glide": e.b.b is the transition handed to a target.
 * The small loader has no transitions and passes null.
 */
package com.xx.commom.glide.e.b;

public interface b<R> {
}
