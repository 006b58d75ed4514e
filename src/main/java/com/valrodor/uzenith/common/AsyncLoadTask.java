package com.valrodor.uzenith.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a shared pool of worker threads and hands its result to onPostExecute
 * on the main thread. onPreExecute runs at once on the thread that calls execute, which is meant
 * to be the main thread. A task runs at most once.
 *
 * @param <Params>   type of the arguments passed to execute
 * @param <Progress> kept for the AsyncTask-like signature; no progress is published
 * @param <Result>   type of the value handed from doInBackground to onPostExecute
 */
public abstract class AsyncLoadTask<Params, Progress, Result> {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AsyncLoadTask #" + count.getAndIncrement());
            // Daemon threads never keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Up to 4 tasks run side by side; further ones wait in order. Idle threads end after 30 s.
     */
    private static final Executor executor;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    private static Handler mainHandler;

    private final AtomicInteger started = new AtomicInteger(0);

    public AsyncLoadTask() {
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs on the calling thread before the background work starts.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on a worker thread with the arguments given to execute.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread with the value doInBackground returned, which may be null.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Starts the task. A second call on the same task throws IllegalStateException, as the task
     * keeps no state to run twice.
     */
    @SafeVarargs
    public final AsyncLoadTask<Params, Progress, Result> execute(final Params... params) {
        if (!started.compareAndSet(0, 1)) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
