/*
 * Base for loads that compute on a worker thread and deliver on the main thread. execute() marks
 * the task RUNNING, calls onPreExecute on the calling thread, runs doInBackground on a single
 * worker shared by all tasks, then posts onPostExecute to the main looper. The status field lets
 * other code see how far a task has got.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground() off the main thread, then onPostExecute() on it. Tasks run one at a time
 * in the order they were started.
 */
public abstract class AsyncLoadTask {

    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    /**
     * One static thread serves every subclass, so a slow doInBackground holds up every task queued
     * after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Written on the calling and main threads and polled from others, hence volatile.
     */
    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute(Void... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        // The handler is bound to the main looper, whatever thread calls execute, so onPostExecute
        // always lands on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // Set after onPostExecute returns, so a caller that sees FINISHED also
                        // sees the result already applied.
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
