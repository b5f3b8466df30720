/*
 * Routes Message objects to Handler.Callback subscribers grouped by topic string, along two
 * separate paths. UI subscribers added with subscribe are called on the main looper: post and
 * broadcast wrap the message in a MessageTask and hand it to a main-thread Handler, whose run
 * chooses delivery to one topic or to every topic. Non-UI subscribers added with subscribeNoUi
 * live in a separate concurrent map and are called from a task run on ExecutorUtil's local
 * executor. Both paths recycle the Message once every callback has run, so callers must not touch
 * a message after posting it.
 */
package com.obvonix.wowchat.ignore.moments.event;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.util.ExecutorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UiEventCenter {
	/**
	 * Maps each topic to its UI callbacks. A HashSet means a callback added twice to one topic is
	 * still called once. Every method that reads or changes this map is synchronized on the class.
	 */
	private static HashMap<String, HashSet<Handler.Callback>> m_callbackMap;
	/**
	 * Maps each topic to its non-UI callbacks. Copy-on-write lists let postInternalUseNoUi iterate
	 * without the class lock while subscriptions change.
	 */
	private static ConcurrentHashMap<String, CopyOnWriteArrayList<Handler.Callback>> m_noUiCallbackMap;
	/**
	 * Bound to the application context's main looper, so every MessageTask, and therefore every UI
	 * callback, runs on the main thread.
	 */
	private static final Handler handler = new Handler(
			Freepp.context.getMainLooper());

	static {	
		m_callbackMap = new HashMap<String, HashSet<Handler.Callback>>();
		m_noUiCallbackMap = new ConcurrentHashMap<String, CopyOnWriteArrayList<Handler.Callback>>();
	}

	/**
	 * Creates the topic's set on first use. Callbacks stored under a null or empty topic only ever
	 * receive broadcasts, because MessageTask treats such a topic as a broadcast.
	 */
	public static synchronized void subscribe(String topic, Handler.Callback callback) {
		HashSet<Handler.Callback> set = m_callbackMap.get(topic);
		if (null == set) {
			set = new HashSet<Handler.Callback>();
			m_callbackMap.put(topic, set);
		}
		set.add(callback);
	}
	
	/**
     * 取消订阅
     */
    public static synchronized void unsubscribeNoUiCallBack(String topic, Handler.Callback callback) {
    	CopyOnWriteArrayList<Handler.Callback> set = m_noUiCallbackMap.get(topic);
        if (set != null) {
            if (set.contains(callback)) {
                set.remove(callback);
            }
        }
    }
	
	public static synchronized void unsubscribe(String topic, Handler.Callback callback) {
		HashSet<Handler.Callback> set = m_callbackMap.get(topic);
		if (set != null) {
			if (set.contains(callback))
				set.remove(callback);
		}
	}
	
	/**
	 * Removes the callback from every UI topic. Non-UI subscriptions and emptied sets stay in
	 * their maps.
	 */
	public static synchronized void unsubscribeAll(Handler.Callback callback) {
		for (HashSet<Handler.Callback> set : m_callbackMap.values()) {
			if (set.contains(callback)) {
				set.remove(callback);
			}
		}
	}
	
	/**
	 * Returns at once and delivers later on the main thread. A null or empty topic turns this into
	 * a broadcast to all UI subscribers.
	 */
	public static void post(String topic, Message msg) {
		handler.post(new MessageTask(topic, msg));
	}
	
	/**
     * 抛出一个空消息
     */
    public static void postNoUi(String topic, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        ExecutorUtil.getLocalExecutor().execute(new DeliveryMessageTaskNoUi(topic, msg));
    }

    /**
     * 抛出无界面的消息
     */
    public static void postNoUi(String topic, Message msg) {
        // Callbacks run on an executor thread, so they must not touch views. An empty topic
        // broadcasts to all non-UI subscribers.
        ExecutorUtil.getLocalExecutor().execute(new DeliveryMessageTaskNoUi(topic, msg));
    }

    public static synchronized void subscribeNoUi(String topic, Handler.Callback callback) {
    	CopyOnWriteArrayList<Handler.Callback> set = m_noUiCallbackMap.get(topic);
        if (set == null) {
            set = new CopyOnWriteArrayList<Handler.Callback>();
            m_noUiCallbackMap.put(topic, set);
        }

        // The contains check stops a callback from being called twice for one message.
        if (!set.contains(callback)) {
            set.add(callback);
        }

    }

    /**
     * Not synchronized: it iterates a copy-on-write snapshot, so a callback may subscribe or
     * unsubscribe during delivery without breaking the loop.
     */
    private static void postInternalUseNoUi(String topic, Message msg) {
    	CopyOnWriteArrayList<Handler.Callback> set = m_noUiCallbackMap.get(topic);
        if (set != null) {
            for (Handler.Callback h : set) {
                h.handleMessage(msg);
            }
        }
        // Returns the message to the pool, so a callback that kept a reference would later see it
        // reset or reused.
        msg.recycle();
    }
	
	private static synchronized void postInternalUse(String topic, Message msg) {
		HashSet<Handler.Callback> set = m_callbackMap.get(topic);
		if (set != null) {
			// Iterates a copy so a callback can unsubscribe itself during delivery without a
			// ConcurrentModificationException. This works on the same thread because the lock is
			// reentrant.
			for (Handler.Callback h : new ArrayList<Handler.Callback>(set)) {
				h.handleMessage(msg);
			}
		}
		msg.recycle();
	}
	
	public static void post(String topic, int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		post(topic, msg);
	}
	
	public static void post(String topic, int what) {	
		Message msg = Message.obtain();
		msg.what = what;
		post(topic, msg);
	}
	
	public static void post(String topic, int what, int arg1, int arg2, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = obj;
		post(topic, msg);
	}
	
	/**
	 * A callback subscribed under two topics is called twice per broadcast, once for each list.
	 */
	private static synchronized void broadcastInternalUseNoUi(Message msg) {
        for (CopyOnWriteArrayList<Handler.Callback> set : m_noUiCallbackMap.values()) {
            for (Handler.Callback h : set) {
                h.handleMessage(msg);
            }
        }
        msg.recycle();
    }

    private static synchronized void broadcastInternalUse(Message msg) {
        // Copies both the map's values and each set, so callbacks that subscribe or unsubscribe
        // during the loop don't break iteration.
        for (HashSet<Handler.Callback> set : new ArrayList<HashSet<Handler.Callback>>(m_callbackMap.values())) {
            for (Handler.Callback h : new ArrayList<Handler.Callback>(set)) {
                h.handleMessage(msg);
            }
        }
        msg.recycle();
    }
	
    public static void broadcast(Message msg) {
        // The null topic makes MessageTask.run choose broadcastInternalUse.
        handler.post(new MessageTask(null, msg));
    }
    
    public static void broadcast(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        broadcast(msg);
    }
    
    public static void broadcast(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        broadcast(msg);
    }
    
    
    private static class MessageTask implements Runnable {
		final String topic;
		final Message msg;
		MessageTask(String topic, Message msg) {
			this.topic = topic;
			this.msg = msg;
		}
		
		@Override
		public void run() {
			// isEmpty is true for both null and "", so either one broadcasts.
			if(TextUtils.isEmpty(topic)){
				broadcastInternalUse(msg);
			}else{
				postInternalUse(topic, msg);
			}
		}
	}

    private static class DeliveryMessageTaskNoUi implements Runnable {
        final String topic;
        final Message msg;

        DeliveryMessageTaskNoUi(String topic, Message msg) {
            this.topic = topic;
            this.msg = msg;
        }

        @Override
        public void run() {
            if (TextUtils.isEmpty(topic)) {
                broadcastInternalUseNoUi(msg);
            } else {
                postInternalUseNoUi(topic, msg);
            }
        }

    }
}
