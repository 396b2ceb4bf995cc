/*
 * Caps concurrent requests at five. enqueue adds a task to a first-in, first-out pending list and
 * starts it on a new thread while fewer than five run. Each finished task calls onTaskFinished,
 * which frees its slot and starts the next pending task.
 */
package com.galsarel.api;

import java.util.ArrayList;

public class RequestManager
{
    private static RequestManager instance;
    private ArrayList running = new ArrayList();
    private ArrayList pending = new ArrayList();

    public static RequestManager getInstance()
    {
        if (instance == null) instance = new RequestManager();
        return instance;
    }

    /**
     * Called only from the two synchronized methods, so both lists change under the instance lock;
     * does nothing when pending is empty.
     */
    private void startNext()
    {
        if (!pending.isEmpty())
        {
            Runnable runnable = (Runnable) pending.get(0);
            pending.remove(0);
            running.add(runnable);
            new Thread(runnable).start();
        }
    }

    public synchronized void enqueue(Runnable runnable)
    {
        pending.add(runnable);
        if (running.size() < 5)
            startNext();

    }

    public synchronized void onTaskFinished(Runnable runnable)
    {
        running.remove(runnable);
        startNext();
    }
}
