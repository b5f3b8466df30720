/*
 * Loads drawables for image requests on a background executor and caches them in two tiers, keyed
 * by each request's unique key. A caller asks sendPendingRequestQuryCache for a cached result.
 * That result comes back at once, even when stale, while a missing, expired or forced load is
 * queued as a LoadImageRunnable unless that key is already pending. Each runnable decodes
 * according to the request type and posts its result to a main-looper handler. The handler moves
 * the result into the strong LRU cache, clears the pending key and notifies whichever single
 * listener is registered. Results evicted from the LRU cache drop to soft references, and an
 * invalidation message marks every cached result expired so that the next query reloads it.
 */
package com.obvonix.wowchat.ignore.moments.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.SparseArray;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.vcard.VcardManager;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ImageAsyncLoader {
    private final static String TAG = ImageAsyncLoader.class.getSimpleName();

    private static final int IMAGE_LOAD_COMPLETE = 0;
    private static final int IMAGE_CACHE_INVALID = 1;
    private static final int IMAGE_LISTENER_DELAY_NOTIFY = 2;

    /**
     * Window for batching delay-listener notifications: the first completion schedules one flush
     * 500 ms later, and completions that arrive before it join the same batch.
     */
    private static final long DELAY_NOTIFY_TIME = 500;  //每.5秒通知一次

    /**
     * Only one of delayListener and listener is set at a time, because each registration clears
     * the other. Weak references let a registered screen be collected without unregistering.
     */
    private static WeakReference<ImageLoadedCompleteDelayNotify> delayListener;
    private static WeakReference<ImageLoadedComplete> listener;

    private static Context context;

    /**
     * Unique keys with a load queued or running. A key is added before its runnable is queued and
     * removed on the main thread when its result arrives, so a query for a key that is already
     * loading queues nothing new.
     */
    private static final Set<String> REQUEST_UNIQUE_KEY = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Runs on the main looper, so cache updates, listener calls and the batch below all happen on
     * one thread. Freepp.context must be set before this class is first loaded.
     */
    private static final Handler handler = new Handler(Freepp.context.getMainLooper()) {
        // Completed results grouped by request type while they wait for the next delayed flush;
        // only handleMessage touches this.
        private SparseArray<List<ImageResult>> delayNotifyResult = new SparseArray<>();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IMAGE_LOAD_COMPLETE: {
                    ImageResultHolder holder = (ImageResultHolder) msg.obj;
                    // The fresh result replaces any soft copy and enters the strong cache, where
                    // it may push older entries down to ERASE_CACHE. Removing the pending key lets
                    // a later reload be queued.
                    ERASE_CACHE.remove(holder.uniqueKey);
                    HIGH_CACHE.put(holder.uniqueKey, holder.result);
                    REQUEST_UNIQUE_KEY.remove(holder.uniqueKey);

                    final ImageLoadedComplete completeListener;
                    if (null != listener && null != (completeListener = listener.get())) {
                        completeListener.onLoadImageComplete(holder.result);
                    }

                    // Results are batched by type only while a delay listener is registered. The
                    // list is the existing one for that type or a new one, stored back with put.
                    // For example, three loads of type 509 within 500 ms arrive in one callback as
                    // a list of three.
                    if (null != delayListener) {
                        List<ImageResult> list = delayNotifyResult.get(holder.result.type, new ArrayList<ImageResult>());
                        list.add(holder.result);
                        delayNotifyResult.put(holder.result.type, list);
                        // Only the first completion in a window schedules the flush, so the
                        // batched callback fires at most once every 500 ms.
                        if (!hasMessages(IMAGE_LISTENER_DELAY_NOTIFY)) {
                            this.sendEmptyMessageDelayed(IMAGE_LISTENER_DELAY_NOTIFY, DELAY_NOTIFY_TIME);
                        }
                    }
                }
                break;

                case IMAGE_CACHE_INVALID: {
                    resetAllImages();
                }
                break;

                case IMAGE_LISTENER_DELAY_NOTIFY: {
                    // Drops any duplicate flush still queued before delivering.
                    removeMessages(IMAGE_LISTENER_DELAY_NOTIFY);
                    final ImageLoadedCompleteDelayNotify listener;
                    try {
                        if (null != delayListener && null != (listener = delayListener.get())) {
                            // Each type with results gets one callback carrying every result
                            // gathered since the last flush.
                            final int size = delayNotifyResult.size();
                            for (int index = 0; index < size; index++) {
                                int key = delayNotifyResult.keyAt(index);
                                listener.onLoadImageCompleteDelayNotify(key, delayNotifyResult.get(key));
                            }
                        }
                    } finally {
                        // The batch is cleared even when the listener is gone or throws, so old
                        // results never carry over into a later flush.
                        delayNotifyResult.clear();
                    }
                }
                break;
            }
        }
    };


    /**
     * Soft tier holding results the LRU cache evicted, until the garbage collector clears them. A
     * hit here is returned but not promoted back; only a completed load puts a result into
     * HIGH_CACHE.
     */
    private static final Map<String, SoftReference<ImageResult>> ERASE_CACHE = new ConcurrentHashMap<>();
    /**
     * Budget of 4 MiB (4,194,304) in the units sizeOf returns, which are bytes for bitmap-backed
     * entries.
     */
    private static final int CACHE_SIZE = 4 * 1024 * 1024;
    private static final LruCache<String, ImageResult> HIGH_CACHE = new LruCache<String, ImageResult>(CACHE_SIZE) {
        @Override
        protected void entryRemoved(boolean evicted, String key, ImageResult oldValue, ImageResult newValue) {
            // Only evictions go to the soft tier; entries replaced by put or removed directly are
            // simply dropped.
            if (evicted && null != oldValue) {
                ERASE_CACHE.put(key, new SoftReference<>(oldValue));
            }
        }

        @Override
        protected int sizeOf(String key, ImageResult value) {
            // Counts a plain BitmapDrawable by its pixel bytes: a 100x100 ARGB_8888 bitmap has 400
            // row bytes times 100 rows, which is 40,000. Any other drawable class, subclasses
            // included, counts as 1, and a null resource or bitmap counts as 0.
            int size = 0;
            if (value != null && value.resource != null) {
                Class c = value.resource.getClass();
                if (BitmapDrawable.class == c) {
                    BitmapDrawable drab = (BitmapDrawable) value.resource;
                    Bitmap bmp = drab.getBitmap();
                    if (bmp != null) {
                        size = bmp.getRowBytes() * bmp.getHeight();
                    }
                } else {
                    size = 1;
                }

                return size;
            }

            return size;
        }
    };

    /**
     * Stores the context used for round-corner cropping and for avatars loaded by Freepp ID; those
     * request types need it set before they load.
     */
    public static void registerObservers(Context context) {
        ImageAsyncLoader.context = context;
    }

    /**
     * A null listener is ignored and keeps the current registration. A non-null one replaces it
     * and drops any delay listener, so completions then skip batching.
     */
    public static void registerListener(ImageLoadedComplete listener) {
        if (null != listener) {
            ImageAsyncLoader.listener = new WeakReference<>(listener);
            if (null != ImageAsyncLoader.delayListener) {
                ImageAsyncLoader.delayListener.clear();
                ImageAsyncLoader.delayListener = null;
            }
        }
    }

    /**
     * Mirror of registerListener: switches to batched delivery and drops the per-result listener.
     */
    public static void registerDelayListener(ImageLoadedCompleteDelayNotify listener) {
        if (null != listener) {
            delayListener = new WeakReference<>(listener);
            if (null != ImageAsyncLoader.listener) {
                ImageAsyncLoader.listener.clear();
                ImageAsyncLoader.listener = null;
            }
        }
    }

    /**
     * Marks every result still reachable in either tier as expired instead of removing it, so
     * queries keep returning the old drawable while a reload is queued. The LRU snapshot is a
     * copy, so its values can be walked without holding the cache.
     */
    private static void resetAllImages() {
        for (SoftReference<ImageResult> reference : ERASE_CACHE.values()) {
            ImageResult result = null == reference ? null : reference.get();
            if (null != result) {
                result.isExpired = true;
            }
        }

        Collection<ImageResult> imageResults = HIGH_CACHE.snapshot().values();
        for (ImageResult cached : imageResults) {
            if (null != cached) {
                cached.isExpired = true;
            }
        }
    }

    /**
     * Looks in the LRU tier, then the soft tier, and returns what it finds or null. The fresh
     * result arrives later through a listener.
     */
    public static ImageResult sendPendingRequestQuryCache(ImageRequest req) {
        ImageResult result = null;
        if (null != req) {
            String uniqueKey = req.getUniqueKey();
            result = HIGH_CACHE.get(uniqueKey);
            if (null == result) {
                SoftReference<ImageResult> soResult = ERASE_CACHE.get(uniqueKey);
                result = null == soResult ? null : soResult.get();
            }

            // A load is queued when nothing is cached, when the entry is marked expired, or when
            // isReload forces it. In the last two cases the old result is still returned, so an
            // expired "509/a.jpgtrue" entry comes back while one reload runs.
            boolean needRequest = null == result || result.isExpired;
            if (req.isReload || needRequest) {
                if (!REQUEST_UNIQUE_KEY.contains(uniqueKey)) {
                    REQUEST_UNIQUE_KEY.add(uniqueKey);
                    ExecutorUtil.getLocalExecutor().execute(new LoadImageRunnable(req));
                }
            }
        }

        return result;
    }

    public interface ImageLoadedCompleteDelayNotify {
        void onLoadImageCompleteDelayNotify(int type, List<ImageResult> resultList);
    }

    public interface ImageLoadedComplete {
        void onLoadImageComplete(ImageResult result);
    }

    private static class ImageResultHolder {
        ImageResult result;
        String uniqueKey;

        public ImageResultHolder(ImageResult result, String uniqueKey) {
            this.result = result;
            this.uniqueKey = uniqueKey;
        }
    }


    /**
     * Built with the request that queued it. The finished result is posted to the handler under
     * that request's unique key.
     */
    private static class LoadImageRunnable implements Runnable {
        private ImageRequest request;

        LoadImageRunnable(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            Drawable drawable = null;

            // Request types with no case here, such as TYPE_REQ_MMSTHUMBNAIL_BY_IMGPATH, leave
            // drawable null.
            switch (request.type) {
                case ImageRequest.TYPE_REQ_SERVICEAVATAR_BY_IMGPATH: {
                    try {
                        Bitmap bm = ImageUtil.decodePath(request.key);
                        if (null != bm) {
                            // Square requests keep the decoded bitmap as is; all others are cut to
                            // rounded corners using the stored context.
                            if (request.isSquare) {
                                drawable = new BitmapDrawable(Freepp.context.getResources(), bm);
                            } else {
                                drawable = ImageUtil.cutImgToRoundCorner(context, bm);
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Print.e(TAG, "load vard photo OutOfMemoryError", e);
                    }
                }
                break;

                case ImageRequest.TYPE_REQ_STICKER_THUMBNAIL: {
                    try {
                        drawable = new BitmapDrawable(Freepp.context.getResources(), ImageUtil.decodePath(request.key));
                    } catch (OutOfMemoryError e) {
                        Print.e(TAG, "request type: " + request.type + " decodePath out of memory !", e);
                    }
                }
                break;

                case ImageRequest.TYPE_REQ_IMAGE_BY_PATH: {
                    try {
                        Bitmap bitmap = ImageUtil.decodePath(request.key);
                        if (null != bitmap) {
                            drawable = new BitmapDrawable(Freepp.context.getResources(), bitmap);
                        }

                    } catch (OutOfMemoryError e) {
                        Print.e(TAG, "request type: " + request.type + " decodePath out of memory !", e);
                    }
                }
                break;

                case ImageRequest.TYPE_REQ_IMAGE_BY_PATH_FOR_GALLERY: {
                    Bitmap m_bitmap = null;
                    try {
                        // Decoded to the request's imageWidth and imageHeight, which are not part
                        // of the unique key.
                        m_bitmap = ImageUtil.decodeThumbBitmapForFile(request.key, request.imageWidth, request.imageHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (null != m_bitmap) {
                        drawable = new BitmapDrawable(Freepp.context.getResources(), m_bitmap);
                    }
                }
                break;

                case ImageRequest.TYPE_REQ_IMAGE_BY_PATH_FOR_GALLERY_BOTTOM: {
                    Bitmap m_bitmapBottom = null;
                    try {
                        m_bitmapBottom = ImageUtil.decodeThumbBitmapForFile(request.key, request.imageWidth, request.imageHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != m_bitmapBottom) {
                        drawable = new BitmapDrawable(Freepp.context.getResources(), m_bitmapBottom);
                    }
                }
                break;

                case ImageRequest.TYPE_REQ_IMAGE_BY_FREEPPID: {
                    Bitmap bm = VcardManager.getInstance().getVcardBitmapByFreeppId(request.key);
                    if (null != bm) {
                        if (request.isSquare) {
                            drawable = new BitmapDrawable(context.getResources(), bm);
                        } else {
                            drawable = ImageUtil.cutImgToRoundCorner(context, bm);
                        }
                    }
                }
                break;

                case ImageRequest.TYPE_THUMBNAIL_BY_ORIGINAL_PATH: {
                    Bitmap b = null;
                    try {
                        // Uses a fixed 180 by 180 target whatever the request's size fields hold.
                        b = ImageUtil.decodeThumbBitmapForFile(request.key, 180, 180);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != b) {
                        drawable = new BitmapDrawable(Freepp.context.getResources(), b);
                    }
                }
                break;
            }


            // A result is posted even when decoding failed, with a null resource and isExpired
            // false. It is then cached and not retried until it is expired or requested with
            // isReload.
            ImageResult result = new ImageResult();
            if (null != request.view) {
                // Keeps only a weak reference to the view, so a cached result does not keep the
                // view alive.
                result.view = new WeakReference<>(request.view);
            }
            result.type = request.type;
            result.key = request.key;
            result.requester = request.requester;
            result.isSquare = request.isSquare;
            result.isExpired = false;
            result.resource = drawable;
            ImageResultHolder holder = new ImageResultHolder(result, request.getUniqueKey());
            // Posting to the main handler moves cache and listener work off this executor thread.
            Message msg = Message.obtain(handler, IMAGE_LOAD_COMPLETE, holder);
            msg.sendToTarget();

        }
    }

    public interface NativeImageible {
        void onImageLoader(ImageResult result, String uniqueKey);
    }

    /**
     * With a null handler, onChange runs on whatever thread delivers the change; posting the
     * message moves the invalidation onto the main thread.
     */
    private static ContentObserver mSysPhotoObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            Print.d(TAG, "reloadAllImages--System contact photo has been changed.");

            Message.obtain(handler, IMAGE_CACHE_INVALID).sendToTarget();
        }
    };


    private static BroadcastReceiver mSdCardBroadcastRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Removing, unmounting or mounting external storage expires every cached image; any
            // other action is ignored.
            if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Print.d(TAG, "reloadAllImages--SdCard's status has been changed.");
                Message.obtain(handler, IMAGE_CACHE_INVALID).sendToTarget();
            }
        }
    };

}
