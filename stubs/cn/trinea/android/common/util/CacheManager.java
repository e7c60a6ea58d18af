/*
 * Stand-in written for this project for the library cn.trinea.android.common (CacheManager).
 * It is not the original library; it offers only what this app's code calls.
 */
package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;

/**
 * Makes caches.
 */
public class CacheManager {

    private CacheManager() {
    }

    /**
     * @return a new image cache with its own memory, listeners and settings
     */
    public static ImageCache getImageCache() {
        return new ImageCache();
    }
}
