/*
 * Stand-in for the image-loading library "com.xx.commom.glide": load.engine.j is its disk-cache strategy.
 * The small loader keeps no disk cache, so the strategy is accepted and changes nothing.
 */
package com.xx.commom.glide.load.engine;

public class j {

    public static final j d = new j();

    private j() {
    }
}
