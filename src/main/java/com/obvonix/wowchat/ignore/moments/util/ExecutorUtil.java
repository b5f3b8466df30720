/*
 * Two lazily created, process-wide pools of daemon threads: a fixed four-thread pool for HTTP
 * whose task runs are reported to one optional listener, and a fixed three-thread pool for local
 * work. Both getters are synchronized, so concurrent first calls still build only one pool each.
 * Each factory numbers its threads from its own counter.
 */
package com.obvonix.wowchat.ignore.moments.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 朋友圈的线程池：HTTP请求池（执行前后通知监听者）和本地后台任务池（事件分发、图片解码）。
 */
public class ExecutorUtil {

    public interface PoolExecutorListener {
        void beforeExecute(Thread t, Runnable r);

        void afterExecute(Runnable r, Throwable t);
    }

    public static class FreePPThreadPoolExecutor extends ThreadPoolExecutor {
        private volatile PoolExecutorListener listener;

        public FreePPThreadPoolExecutor(int poolSize, ThreadFactory factory) {
            // Core and max sizes are equal and the queue is unbounded, so there are never more
            // than poolSize threads and extra tasks wait in the queue instead of being rejected;
            // the 60s keep-alive applies only if core threads are allowed to time out.
            super(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
        }

        public void registerPoolExecutorListener(PoolExecutorListener listener) {
            this.listener = listener;
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
            // The listener is read once into a local, so a concurrent registerPoolExecutorListener
            // cannot swap it between the null check and the call.
            PoolExecutorListener l = listener;
            if (l != null) {
                l.beforeExecute(t, r);
            }
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            // Runs on the worker thread after each task; t is the exception the task threw, and
            // for tasks given through submit it is null because their Future captures the
            // exception.
            super.afterExecute(r, t);
            PoolExecutorListener l = listener;
            if (l != null) {
                l.afterExecute(r, t);
            }
        }
    }

    private static FreePPThreadPoolExecutor sHttpExecutor;

    private static ExecutorService sLocalExecutor;

    public static synchronized FreePPThreadPoolExecutor getHttpExecutor() {
        if (sHttpExecutor == null) {
            sHttpExecutor = new FreePPThreadPoolExecutor(4, new NamedFactory("moments-http"));
        }
        return sHttpExecutor;
    }

    public static synchronized Executor getLocalExecutor() {
        if (sLocalExecutor == null) {
            sLocalExecutor = Executors.newFixedThreadPool(3, new NamedFactory("moments-local"));
        }
        return sLocalExecutor;
    }

    private static class NamedFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive; names run moments-http-1, moments-http-2
            // and so on.
            t.setDaemon(true);
            return t;
        }
    }
}
