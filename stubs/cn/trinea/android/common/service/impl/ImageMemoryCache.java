/*
 * Stand-in written for this project for the library cn.trinea.android.common (ImageMemoryCache).
 * It is not the original library; it offers only what this app's code calls.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Keeps loaded images in memory and loads missing ones on background threads. Subclasses say how
 * an image is loaded ({@link #load(String)}).
 * <p>
 * {@link #get(String, View)} answers through the {@link OnImageCallbackListener}, always on the
 * main thread: onPreGet first; then onGetSuccess at once when the image is held in memory, or
 * onGetNotInCache followed later by onGetSuccess or onGetFailed. Several gets of one image while
 * it loads share one load. A result is not handed to a view that has since been asked to show
 * another image. An image held longer than the valid time is loaded again; an image that failed
 * is not asked for again until the valid time has passed (such a get calls only onPreGet and
 * onGetNotInCache), so a listener that retries from onGetFailed does not loop.
 */
public abstract class ImageMemoryCache {

    /**
     * Told about each get, on the main thread.
     */
    public interface OnImageCallbackListener {

        void onPreGet(String imageUrl, View view);

        void onGetNotInCache(String imageUrl, View view);

        void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

        void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
    }

    private static final class Entry {
        final Bitmap bitmap;
        final long time;

        Entry(Bitmap bitmap, long time) {
            this.bitmap = bitmap;
            this.time = time;
        }
    }

    private final LruCache<String, Entry> memory = new LruCache<String, Entry>(
            (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Entry value) {
            return Math.max(1, value.bitmap.getByteCount() / 1024);
        }
    };

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** image → the views waiting for it to load; guarded by this */
    private final Map<String, List<View>> waiting = new HashMap<String, List<View>>();
    /** image → when it last failed; guarded by this */
    private final Map<String, Long> failures = new HashMap<String, Long>();
    /** view → the image it was last asked to show; guarded by this */
    private final Map<View, String> latest = new WeakHashMap<View, String>();
    /** raised by release, so loads begun before it are dropped; guarded by this */
    private int generation;
    private ExecutorService executor;

    private volatile long validTime = -1;
    private volatile OnImageCallbackListener onImageCallbackListener;

    /**
     * Loads one image; called on a background thread.
     *
     * @return the image, never null
     * @throws Exception when it cannot be had
     */
    protected abstract Bitmap load(String imageUrl) throws Exception;

    public void setOnImageCallbackListener(OnImageCallbackListener onImageCallbackListener) {
        this.onImageCallbackListener = onImageCallbackListener;
    }

    /**
     * @param validTime how long, in milliseconds, a loaded image is held and a failure remembered;
     *                  negative for ever
     */
    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    /**
     * Number of images after the current one to load ahead when a list of images is browsed. Only
     * single gets are made in this app, so there is nothing to load ahead; the number is ignored.
     */
    public void setForwardCacheNumber(int forwardCacheNumber) {
    }

    /**
     * Number of images before the current one to keep loaded when a list is browsed; ignored like
     * {@link #setForwardCacheNumber(int)}.
     */
    public void setBackwardCacheNumber(int backwardCacheNumber) {
    }

    /**
     * Gets an image for a view (which may be null), as the class comment says.
     *
     * @param imageUrl an http(s) URL or a local file path
     * @return true when the image was held in memory and has been handed over already
     */
    public boolean get(final String imageUrl, final View view) {
        if (imageUrl == null || imageUrl.length() == 0) {
            return false;
        }
        synchronized (this) {
            if (view != null) {
                latest.put(view, imageUrl);
            }
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                OnImageCallbackListener listener = onImageCallbackListener;
                if (listener != null) {
                    listener.onPreGet(imageUrl, view);
                }
            }
        });

        Entry entry = memory.get(imageUrl);
        if (entry != null && !isExpired(entry.time)) {
            final Bitmap bitmap = entry.bitmap;
            onMain(new Runnable() {
                @Override
                public void run() {
                    OnImageCallbackListener listener = onImageCallbackListener;
                    if (listener != null) {
                        listener.onGetSuccess(imageUrl, bitmap, view, true);
                    }
                }
            });
            return true;
        }
        if (entry != null) {
            memory.remove(imageUrl);
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                OnImageCallbackListener listener = onImageCallbackListener;
                if (listener != null) {
                    listener.onGetNotInCache(imageUrl, view);
                }
            }
        });

        synchronized (this) {
            Long failedAt = failures.get(imageUrl);
            if (failedAt != null) {
                if (!isExpired(failedAt)) {
                    return false;
                }
                failures.remove(imageUrl);
            }
            List<View> views = waiting.get(imageUrl);
            if (views != null) {
                if (!views.contains(view)) {
                    views.add(view);
                }
                return false;
            }
            views = new ArrayList<View>();
            views.add(view);
            waiting.put(imageUrl, views);

            final int startedIn = generation;
            if (executor == null) {
                executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "ImageCache");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        bitmap = load(imageUrl);
                    } catch (Throwable t) {
                        // a failed load is reported as onGetFailed below
                    }
                    loaded(startedIn, imageUrl, bitmap);
                }
            });
        }
        return false;
    }

    /**
     * Forgets every image held in memory and drops the loads under way; the cache stays usable.
     */
    public void release() {
        synchronized (this) {
            generation++;
            waiting.clear();
            failures.clear();
            latest.clear();
            if (executor != null) {
                executor.shutdownNow();
                executor = null;
            }
        }
        memory.evictAll();
    }

    /**
     * Empties the cache; here the same as {@link #release()}.
     */
    public void clear() {
        release();
    }

    private void loaded(final int startedIn, final String imageUrl, final Bitmap bitmap) {
        final FailedReason reason = bitmap == null ? new FailedReason() : null;
        synchronized (this) {
            if (startedIn != generation) {
                return;
            }
            if (bitmap != null) {
                memory.put(imageUrl, new Entry(bitmap, System.currentTimeMillis()));
            } else {
                failures.put(imageUrl, System.currentTimeMillis());
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<View> views;
                List<View> current = new ArrayList<View>();
                synchronized (ImageMemoryCache.this) {
                    if (startedIn != generation) {
                        return;
                    }
                    views = waiting.remove(imageUrl);
                    if (views == null) {
                        return;
                    }
                    for (View view : views) {
                        if (view == null || imageUrl.equals(latest.get(view))) {
                            current.add(view);
                        }
                    }
                }
                OnImageCallbackListener listener = onImageCallbackListener;
                if (listener == null) {
                    return;
                }
                for (View view : current) {
                    if (bitmap != null) {
                        listener.onGetSuccess(imageUrl, bitmap, view, false);
                    } else {
                        listener.onGetFailed(imageUrl, null, view, reason);
                    }
                }
            }
        });
    }

    private boolean isExpired(long time) {
        long valid = validTime;
        return valid >= 0 && System.currentTimeMillis() - time > valid;
    }

    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }
}
