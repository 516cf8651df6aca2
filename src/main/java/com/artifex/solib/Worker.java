/*
 * Runs tasks in two phases: each task's work() runs on a fixed thread pool sized to the processor
 * count, then its run() is posted to the activity's UI thread. start() must be called before
 * add(), because add() drops the task while the worker is not running. stop() blocks new
 * submissions, shuts the pool down and cancels unfinished tasks, and a later start() builds a
 * fresh pool.
 */
package com.artifex.solib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Worker {
    private ExecutorService executor;
    private ArrayList<Future> futures;

    private Activity activity;

    private boolean running;

    /**
     * Base class with empty bodies: work() holds the background part and run() the UI-thread part
     * that follows it.
     */
    public static class Task implements Runnable {
        public void work() {

        }

        public void run() {

        }
    }

    public Worker(Activity activity) {
        this.activity = activity;
        futures = new ArrayList<Future>();
    }

    public void add(Task task) {
        if(running) {
            Future future = executor.submit(new Callable() {
                @Override
                public Object call() {
                    // Checked again on the pool thread, so a task that was queued before stop()
                    // skips both phases once stop() has run.
                    if (running) {
                        task.work();
                        activity.runOnUiThread(task);
                    }
                    return null;
                }
            });
            // completed tasks are dropped here, on the caller's thread
            futures.removeIf(Future::isDone);
            futures.add(future);
        }
    }

    public void start() {
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        running = true;
    }

    public void stop() {
        running = false;
        executor.shutdown();
        for(Future future : futures) {
            if(!future.isDone()) {
                future.cancel(true);
            }
        }
        futures.clear();
    }
}
