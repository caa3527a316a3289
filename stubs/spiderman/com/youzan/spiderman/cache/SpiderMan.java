/*
 * Stand-in for the SpiderMan web cache SDK (com.youzan.spiderman, served by no registry): the
 * members the web views call. It caches nothing: pages load straight from the network.
 */
package com.youzan.spiderman.cache;

public class SpiderMan {
    private static final SpiderMan INSTANCE = new SpiderMan();

    public static SpiderMan getInstance() {
        return INSTANCE;
    }

    /** No cache, so no statistics and no callback. */
    public SpiderCacheCallback getSpiderCacheCallback() {
        return null;
    }

    /** The real SDK loads its LRU index here; with no cache there is none. */
    public void initLru() {
    }
}
