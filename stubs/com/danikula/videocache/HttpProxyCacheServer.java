// Stand-in for the video cache library's local proxy (not served on Maven Central): it caches
// nothing and hands back the address itself, as the library does when its proxy is not
// reachable, so the player streams straight from the source; no cache progress is reported.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public void registerCacheListener(CacheListener cacheListener, String url) {
    }
}
