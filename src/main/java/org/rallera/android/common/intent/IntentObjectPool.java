/*
 * Lets objects travel with an Intent. The objects stay in a static in-memory map keyed by a
 * numeric id, and that id is stored in the Intent as a long extra, so copies of the Intent reach
 * the same objects. Strings go straight into the extras. Pool access is synchronized on the class,
 * and entries stay until remove() is called.
 */
package org.rallera.android.common.intent;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 在Intent之间传递对象:Intent会被复制,所以对象放在池中,以Intent中的编号为键;
 * 字符串直接作为Intent的extra
 */
public class IntentObjectPool {
	private static final String POOL_ID = "org.rallera.intentObjectPoolId";
	private static final AtomicLong NEXT_ID = new AtomicLong();
	private static final Map<Long, Map<String, Object>> POOL = new HashMap<Long, Map<String, Object>>();

	public static synchronized void putObjectExtra(Intent intent, String key, Object value) {
		// -1 means the Intent has no id yet. Ids start at 1, so an Intent gets an id on its first
		// object and keeps it for later puts.
		long id = intent.getLongExtra(POOL_ID, -1);
		if (id < 0) {
			id = NEXT_ID.incrementAndGet();
			intent.putExtra(POOL_ID, id);
		}
		Map<String, Object> objects = POOL.get(id);
		if (objects == null) {
			objects = new HashMap<String, Object>();
			POOL.put(id, objects);
		}
		objects.put(key, value);
	}

	public static synchronized Object getObjectExtra(Intent intent, String key, Object defaultValue) {
		if (intent == null) {
			return defaultValue;
		}
		// An Intent without an id looks up key -1, which is never stored, so the lookup falls
		// through to the string extra. A pooled value wins over a string extra with the same key,
		// even when the pooled value is null.
		Map<String, Object> objects = POOL.get(intent.getLongExtra(POOL_ID, -1));
		if (objects != null && objects.containsKey(key)) {
			return objects.get(key);
		}
		String value = intent.getStringExtra(key);
		return value != null ? value : defaultValue;
	}

	public static void putStringExtra(Intent intent, String key, String value) {
		intent.putExtra(key, value);
	}

	public static String getStringExtra(Intent intent, String key) {
		return intent == null ? null : intent.getStringExtra(key);
	}

	public static synchronized void remove(Intent intent) {
		if (intent != null) {
			POOL.remove(intent.getLongExtra(POOL_ID, -1));
		}
	}
}
