/*
 * Declares only a nested enum with two queue orders, FIFO and LIFO.
 */
package com.zennolio.gamesdk.net.image;

/**
 * 图片加载类
 */
public class ImageLoader {
    public static enum Type {
        FIFO, LIFO
    }


}
