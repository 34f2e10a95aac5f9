/*
 * Wraps a java.util.concurrent ExecutorService whose threads come from an inner ThreadFactory that
 * numbers them. It sends each task either to that pool or, through XExecutorMainThread.postTask,
 * to the main thread. Its submission methods catch and log exceptions under the tag "xexecutor"
 * and do not rethrow them. The package-private constructor and state checks let XExecutorFactory
 * build and reuse instances.
 */
package com.cyroza.im.manager.thread;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class XExecutor {
    private JJThreadFactory mThreadFactory = null;
    private ExecutorService mExecutor = null;


    /**
     * A null name falls back to "JJExecutorThread". A size of 1 or 2 gives a fixed pool with that
     * many threads; any other size, such as 0, 3 or the -1 passed by XExecutorFactory, gives a
     * cached pool.
     */
    XExecutor(String name, int size) {
        this.mThreadFactory = new JJThreadFactory((name == null) ? "JJExecutorThread" : name);
        // 1~2 个线程使用固定线程池，其余使用缓存线程池
        if ((size > 0) && (size < 3)) {
            this.mExecutor = Executors.newFixedThreadPool(size, mThreadFactory);
        } else {
            this.mExecutor = Executors.newCachedThreadPool(mThreadFactory);
        }
    }

    /**
     * @param command 要运行的任务
     * @Description: 运行一个任务
     */
    public void submit(Runnable command) {
        try {
            // Failures, such as rejection after shutdown, are logged and dropped, so the caller
            // cannot tell that the task was not queued.
            this.mExecutor.submit(command);
        } catch (Exception e) {
            Log.e("xexecutor", e.getMessage());
        }

    }

    boolean isShutDown() {
        return this.mExecutor.isShutdown();
    }

    boolean isTermainated() {
        return this.mExecutor.isTerminated();
    }

    /**
     * @param command 要运行的任务
     * @return 将一个任务添加到任务队列的后台执行
     * @Description: 运行一个任务
     */
    public Future<?> executeOnBackgroundThread(Runnable command) {
        try {
            return this.mExecutor.submit(command);
        } catch (Exception e) {
            Log.e("xexecutor", e.getMessage());
        }

        // Reached only when submit threw, so callers must handle a null Future.
        return null;
    }


    /**
     * @param command 要运行的任务
     * @Description: 将一个任务添加到任务队列的UI线程执行
     */
    public void executeOnMainThread(Runnable command) {
        try {
            XExecutorMainThread.postTask(command);
        } catch (Exception e) {
            Log.e("xexecutor", e.getMessage());
        }

    }

    /**
     * 自定义线程工厂，默认线程名称为：JJExecutorThread[x] ；x为线程自增id
     */
    public class JJThreadFactory implements ThreadFactory {
        private AtomicInteger mCount = new AtomicInteger(1);
        private String mPrefix = "JJExecutorThread";

        JJThreadFactory(String name) {
            this.mPrefix = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names run prefix[1], prefix[2] and so on, counted per factory instance; for example,
            // CacheExecutor[1].
            Thread thread = new Thread(r, mPrefix + "[" + mCount.getAndIncrement() + "]");
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
