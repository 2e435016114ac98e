/*
 * Stand-in for the web-resource cache library "ren.yale.android.cachewebviewlib": the cache mode.
 * NORMAL asks the network first and serves the disk copy only when the network fails;
 * FORCE serves the disk copy whenever there is one.
 */
package ren.yale.android.cachewebviewlib;

public enum CacheType {
    NORMAL, FORCE
}
