/*
 * Submits BaseRequest objects to the shared HTTP executor and tracks them by requestId so callers
 * can query or cancel them. execute wraps each request in a ThreadPoolTask; while waiting it lives
 * only in the executor queue, and beforeExecute copies it into mOperationBuf when a worker starts
 * it. Entries leave mOperationBuf only through cancelAllTask or removeRequestCache, since
 * afterExecute does nothing. queryTask and cancelTask therefore look in the queue first and the
 * map second.
 */
package com.obvonix.wowchat.ignore.moments.http;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.ignore.moments.util.ExecutorUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全局HTTP请求异步多线程线程池
 * 负责所有的HTTP请求，将请求使用线程池的方式均发送出去
 *
 */
public class AsyncThreadPool implements ExecutorUtil.PoolExecutorListener{
    private String TAG = AsyncThreadPool.class.getSimpleName();
    /**
     * 正在执行的请求，以请求id为键
     */
    private final ConcurrentHashMap<String, ThreadPoolTask> mOperationBuf = new ConcurrentHashMap<String, ThreadPoolTask>();
    /**
     * Records calls to removeRequestCacheOne per requestId; only the value 1 is ever stored.
     */
    private final ConcurrentHashMap<String, Integer> m_removeCount=new ConcurrentHashMap<String, Integer>();
    private final ExecutorUtil.FreePPThreadPoolExecutor sExecutor;

    public AsyncThreadPool() {
        sExecutor = ExecutorUtil.getHttpExecutor();
        sExecutor.registerPoolExecutorListener(this);
    }

    /**
     * 异步多线程请求数据的方法
     *
     * @param request 请求的实例
     *
     */
    public void execute(BaseRequest request) {
        ThreadPoolTask task = new ThreadPoolTask(request);
        sExecutor.execute(task);
    }

    /**
     * 异步多线程请求数据的方法，逐个执行每个请求
     *
     * @param request 请求的实例
     *
     */
    public void execute(BaseRequest[] request) {
    	for(BaseRequest finalRequest : request){
        	execute(finalRequest);
        }
    }
    
    /**
     * 取消所有的请求
     */
    public void cancelAllTask(){
    	// Queued tasks are dropped without their cancelTask being called; only tasks already
    	// started are cancelled in the loop.
    	sExecutor.getQueue().clear();
		Iterator<Map.Entry<String, ThreadPoolTask>> iter = mOperationBuf.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, ThreadPoolTask> entry = iter.next(); 
			ThreadPoolTask val = entry.getValue();
			val.cancelTask();
			iter.remove();
		}
    }

    
    /**
     * 查询请求是否在执行
     * @param requestId 请求的唯一标识
     * @return 0标识未执行，1表标识正在执行，2标识执行完毕
     */
    public int queryTask(String requestId){
    	
    	Iterator<Runnable> poolIterator = sExecutor.getQueue().iterator();
        while(poolIterator.hasNext()){
        	Runnable t = poolIterator.next();
        	// Exact class comparison, so other Runnables and subclasses of ThreadPoolTask in the
        	// queue are skipped.
        	if(t.getClass() == ThreadPoolTask.class){
        		ThreadPoolTask tt = (ThreadPoolTask)t;
        		if((tt.getTask() != null) && (tt.getTask().requestId.equals(requestId))){
        			Print.v(TAG,requestId+" pendding.");
        			return 0;
        		}
        	}
        }
        
        // Not queued, so a map entry means a worker picked it up and removeRequestCache has not
        // yet run for it.
        ThreadPoolTask poolTask = mOperationBuf.get(requestId);
        
        if(poolTask != null){
        	Print.v(TAG,requestId+" running.");
        	return 1;
        }
        Print.v(TAG,requestId+" finished. mOperationBuf = " + mOperationBuf);
    	return 2;
    }
    
    
    
    /**
     * 取消对应请求id的请求
     */
    public void cancelTask(String requestId){
        Iterator<Runnable> poolIterator = sExecutor.getQueue().iterator();
        while(poolIterator.hasNext()){
        	Runnable t = poolIterator.next();
        	if(t.getClass() != ThreadPoolTask.class){
        		continue;
        	}
        	
        	ThreadPoolTask task = (ThreadPoolTask)t;

            if (task.getTask().requestId.equals(requestId)) {
                // A queued task is removed before it ever starts, so it never reaches
                // mOperationBuf; only the first queued match is removed.
                poolIterator.remove();
                return;
            }
        }

        /**
         * 队列中未找到时，取消正在执行的请求
         */
        ThreadPoolTask poolTask = mOperationBuf.get(requestId);
        if (poolTask != null) {
            // The running task is cancelled but left in mOperationBuf, so queryTask keeps
            // returning 1 until removeRequestCache runs.
            poolTask.cancelTask();
        }
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
    	if(r.getClass() == ThreadPoolTask.class){
    		ThreadPoolTask poolTask = (ThreadPoolTask) r;
    		Print.v(TAG,"beforeExecute requestId = " + poolTask.getTask().requestId);
    		// A second task with the same requestId overwrites the earlier entry.
    		mOperationBuf.put(poolTask.getTask().requestId, poolTask);
    	}
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
    }
    
    
    public void removeRequestCacheOne(String requestId){
    	// First call for an id only stores 1 and returns; the next call finds 1 and removes. The
    	// counter is never cleared, so every call after the first removes.
    	Integer count=m_removeCount.get(requestId);
    	if(count==null){
    		m_removeCount.put(requestId, 1);
    	}else{
    		removeRequestCache(requestId);
    	}
    }
    
    
    public void removeRequestCache(String requestId){
    	Print.v(TAG,"removeRequestCache requestId = " + requestId);
    	Print.v(TAG,"mOperationBuf = " + mOperationBuf);
    	mOperationBuf.remove(requestId);
    	Print.v(TAG,"removeRequestCache end mOperationBuf = " + mOperationBuf);
    	return;
    }
}
