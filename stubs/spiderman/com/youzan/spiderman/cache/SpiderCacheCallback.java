/* Stand-in for the SpiderMan web cache SDK (see SpiderMan.java): its statistics callback. */
package com.youzan.spiderman.cache;

import java.util.Map;

public interface SpiderCacheCallback {
    void onStatistic(String count, String desc, Map<String, String> args);
}
