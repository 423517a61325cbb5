/*
 * Limits concurrent HttpRequest work: tasks wait in pending in FIFO order, and at most five run at
 * once, each on its own new thread. enqueue and taskFinished are synchronized, so both lists
 * change under one lock, and each finished task starts the next waiting one.
 */
package com.lorneto.offers.network;

import java.util.ArrayList;

public class TaskQueue {

    private static TaskQueue instance;
    private ArrayList<Runnable> running = new ArrayList<>();
    private ArrayList<Runnable> pending = new ArrayList<>();

    public static TaskQueue getInstance() {
        if (instance == null) instance = new TaskQueue();
        return instance;
    }

    /**
     * Called only with the lock held; starts the oldest waiting task, if any.
     */
    private void startNext() {
        if ( !pending.isEmpty()) {
            Runnable task = pending.get(0);
            pending.remove(0);
            running.add(task);
            new Thread(task).start();
        }
    }

    public synchronized void enqueue(Runnable task) {
        pending.add(task);
        if (running.size() < 5) { // At most five tasks at one run
            startNext();
        }
    }

    public synchronized void taskFinished(Runnable task) {
        running.remove(task);
        startNext();
    }
}
