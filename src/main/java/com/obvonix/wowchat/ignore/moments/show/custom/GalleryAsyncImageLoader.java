package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import com.obvonix.wowchat.ignore.moments.util.ImageUtil;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Native image loader helper, include from mem cache or disk cache, if all has
 * no image,then decod image from sdcard.
 * 
 */
public class GalleryAsyncImageLoader
{
	/** Cache directory name */
	private static final String DISK_CACHE_SUBDIR = "thumbnails";

	/** Disk cache size: 10MB */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;

	/**
	 * A single worker thread, so decodes run one at a time in submission order.
	 */
	private ExecutorService m_imageThreadPool;

	/**
	 * Static, so every instance shares this cache. The first constructor call creates it with a
	 * size taken from that process's heap limit.
	 */
	private static LruCache<String, Bitmap> m_asyncImageLoader;

	/**
	 * Also static. It stays null if opening fails, and disk lookups are then skipped.
	 */
	private static GalleryDiskLruCache m_galleryDiskLruCache = null;

	private Point m_point;

	public interface NativeImageible
	{
		public void onImageLoader(Bitmap bitmap, String path);
	}

	public GalleryAsyncImageLoader(Context context)
	{
		m_imageThreadPool = Executors.newFixedThreadPool(1);

		if (m_point == null)
		{
			m_point = new Point(0, 0);
		}

		if (m_galleryDiskLruCache == null)
		{
			try
			{
				m_galleryDiskLruCache = GalleryDiskLruCache.open(
						getDiskCacheDir(context, DISK_CACHE_SUBDIR), 1,
						1, DISK_CACHE_SIZE);
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Get max available VM memory, exceeding this amount will
		// throw an OutOfMemory exception.
		// Stored in kilobytes as LruCache takes an int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// Sizes are in kilobytes. For example, a 64 MB heap gives maxMemory 65536 and cacheSize
		// 8192.
		if (m_asyncImageLoader == null)
		{
			m_asyncImageLoader = new LruCache<String, Bitmap>(cacheSize) {
				/**
				 * Measure item size in kilobytes rather than units which is
				 * more practical for a bitmap cache
				 */
				@Override
				protected int sizeOf(String key, Bitmap bitmap)
				{
					// Counts kilobytes to match cacheSize. A 200x200 ARGB_8888 bitmap is 800 * 200
					// / 1024 = 156. Integer division makes bitmaps under 1 KB count as 0.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
		}
	}

	/**
	 * Returns a cached bitmap at once. On a miss it returns null and later passes the decoded
	 * bitmap, possibly null, to nativeImage. The point also replaces m_point, which disk-cache
	 * decoding uses.
	 */
	public Bitmap loadNativeImage(final String path, final Point point,
			final NativeImageible nativeImage)
	{

		this.m_point = point;

		Bitmap bitmap = getBitmapFromMemCache(path);
		if (bitmap == null)
		{
			bitmap = getBitmapFromDiskCache(path);
		}

		// A Handler built without a Looper binds to the calling thread. Calling from a thread that
		// has no Looper throws, and the callback runs on the caller's thread.
		final Handler mHander = new Handler() {
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				nativeImage.onImageLoader((Bitmap) msg.obj, path);
			}
		};

		if (bitmap == null && bitmap == null)
		{
			m_imageThreadPool.execute(new Runnable() {

				@Override
				public void run()
				{
					Bitmap bitmap = null;

					try
					{
						bitmap = ImageUtil.decodeThumbBitmapForFile(path,
								point == null ? 0 : point.x,
								point == null ? 0 : point.y);
					} catch (Exception e)
					{
						e.printStackTrace();
					}

					// The callback still fires with null when decoding throws.
					Message msg = mHander.obtainMessage();
					msg.obj = bitmap;
					mHander.sendMessage(msg);
					// Results go only into the memory cache. This class never writes to the disk
					// cache.
					addBitmapToMemoryCache(path, bitmap);
				}
			});
		}
		return bitmap;
	}

	/**
	 * 添加Bitmap到内存缓存
	 * 
	 * @param key
	 * @param bitmap
	 */
	private void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// The first bitmap stored for a key is kept. Nulls are not cached, so a failed decode is
		// retried on the next call.
		if (getBitmapFromMemCache(key) == null)
		{
			if (bitmap != null)
			{
				m_asyncImageLoader.put(key, bitmap);
			}
		}
	}

	/**
	 * 从内存缓存中获取一个Bitmap
	 * 
	 * @param key
	 * @return
	 */
	private Bitmap getBitmapFromMemCache(String key)
	{
		return m_asyncImageLoader.get(key);
	}

	/**
	 * Zero view size means no scaling. The smaller ratio is used, so 1600x1200 into 400x400 gives
	 * width 4 and height 3, and the result is 3.
	 */
	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight)
	{

		int inSampleSize = 1;
		if (viewWidth == 0 || viewHeight == 0)
		{
			return inSampleSize;
		}

		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		if (bitmapWidth > viewWidth || bitmapHeight > viewHeight)
		{
			int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
			int heightScale = Math.round((float) bitmapHeight
					/ (float) viewHeight);

			inSampleSize = widthScale < heightScale ? widthScale : heightScale;
		}
		return inSampleSize;
	}

	public void killThread()
	{
		if (m_imageThreadPool != null)
		{
			// shutdown lets queued decodes finish. After it, a cache miss in loadNativeImage
			// throws RejectedExecutionException.
			m_imageThreadPool.shutdown();
		}
	}

	public void clearCache()
	{
		// The cache is static, so this clears it for every instance.
		if (m_asyncImageLoader != null && m_asyncImageLoader.size() > 0)
		{
			m_asyncImageLoader.evictAll();
		}
	}

	/**
	 * Creates a unique subdirectory of the designated app cache directory.
	 * Tries to use external but if not mounted, falls back on internal storage.
	 */
	private File getDiskCacheDir(Context context, String uniqueName)
	{
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		// otherwise use internal cache dir
		final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) || !isExternalStorageRemovable() ? getExternalCacheDir(
				context).getPath() : context.getCacheDir().getPath();

		// External cache is used when storage is mounted or built in. Otherwise internal cache is
		// used.
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Check if external storage is built-in or removable.
	 * 
	 * @return True if external storage is removable (like an SD card), false
	 *         otherwise.
	 */
	private boolean isExternalStorageRemovable()
	{
		if (hasGingerbread())
		{
			return Environment.isExternalStorageRemovable();
		}
		// Before Gingerbread, external storage is always treated as removable.
		return true;
	}

	/**
	 * Check if OS version has gingerbread, or higher.
	 * 
	 * @return True if this device has gingerbread, or higher, version of android OS,
	 *         false otherwise.
	 */
	private boolean hasGingerbread()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Get the external app cache directory.
	 */
	private File getExternalCacheDir(Context context)
	{
		if (hasFroyo())
		{
			return context.getExternalCacheDir();
		}

		// Before Froyo we need to construct the external cache dir ourselves
		final File dir = new File(SDCardUtil.IMAGE_CACHE_PATH);
		// Before Froyo a fixed path from SDCardUtil is used instead of the context's external
		// cache dir.
		return dir;
	}

	/**
	 * Check if OS version has Froyo, or higher.
	 * 
	 * @return True if this device has Froyo, or higher, version of android OS,
	 *         false otherwise.
	 */
	private boolean hasFroyo()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * A hashing method that changes a string (like a URL) into a hash suitable
	 * for using as a disk filename.
	 * 
	 * @param key
	 *            The key used to store the file
	 */
	private String hashKeyForDisk(String key)
	{
		String cacheKey;
		try
		{
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e)
		{
			// The fallback is a decimal hashCode and can start with a minus sign.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * @param bytes
	 *            byte array to hex conversion
	 * @return Hex string interpretation of a byte array.
	 */
	private String bytesToHexString(byte[] bytes)
	{
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
		{
			// The 0xFF mask turns the signed byte into 0 to 255. Padding makes 0x0a give "0a", so
			// an MD5 key is always 32 characters.
			final String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1)
			{
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	private Bitmap getBitmapFromDiskCache(final String data)
	{
		// Calculate the hash key based on the value of data.
		final String key = hashKeyForDisk(data);

		Bitmap bitmap = null;

		if (m_galleryDiskLruCache != null)
		{
			InputStream inputStream = null;
			// Any failure, including I/O errors ignored without logging, leaves bitmap null.
			try
			{
				final GalleryDiskLruCache.Snapshot snapshot = m_galleryDiskLruCache.get(key);
				if (snapshot != null)
				{
					// if you wanna to get the inputstream, you can use
					// snapshot.getInputStream(index), which takes in the index
					// value you used at the creation time
					inputStream = snapshot.getInputStream(0);
					if (inputStream != null)
					{
						// Assumes the snapshot stream is a FileInputStream. Any other type throws
						// ClassCastException, which the generic catch turns into null.
						final FileDescriptor fd = ((FileInputStream) inputStream)
								.getFD();
						bitmap = decodeSampledBitmapFromDescriptor(fd,
								m_point.x, m_point.y);
					}

				}
			} catch (final IOException e)
			{
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				try
				{
					if (inputStream != null)
					{
						inputStream.close();
					}
				} catch (IOException e)
				{
				}
			}
		}
		return bitmap;
	}

	/**
	 * First pass reads only the bounds, then the sample size is picked and the image decoded.
	 * RGB_565 uses 2 bytes per pixel instead of 4.
	 */
	private Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
		options.inSampleSize = computeScale(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
	}

}
