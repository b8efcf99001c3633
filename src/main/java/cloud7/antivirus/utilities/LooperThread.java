/*
 * A thread that runs an Android message loop so other threads can queue Runnables onto it. The
 * constructor starts the thread at once; run() prepares the Looper, creates the Handler and then
 * wakes every caller waiting on lock. A post made before the handler exists therefore blocks until
 * it is ready rather than being dropped.
 */
package cloud7.antivirus.utilities;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread
{
    public Handler handler;
    private final Object lock = new Object();

    public void post(Runnable action)
    {
        postWithDelay(action, 0);
    }

    public void postWithDelay(Runnable action, int delay)
    {
        if (handler == null)
            try
            {
                // The loop re-checks handler under the lock, so a wake-up that arrives before the
                // handler is set just waits again.
                synchronized (lock)
                {
                    // wait until run() has created the handler
                    while (handler == null)
                        lock.wait();
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

        // If the wait was interrupted while handler was still null, the action is silently not
        // posted.
        if (handler != null)
        {
            if (delay <= 0)
                handler.post(action);
            else
                handler.postDelayed(action, delay);
        }
    }

    /**
     * With a positive delay, every pending callback and message on this handler is removed first
     * (a null token matches all of them), so only this delayed action stays queued. A delay of
     * zero or less posts without clearing anything.
     */
    public void postReplacing(Runnable action, int delay)
    {
        if (handler == null)
            try
            {
                synchronized (lock)
                {
                    // wait until run() has created the handler
                    while (handler == null)
                        lock.wait();
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

        if (handler != null)
        {
            if (delay <= 0)
                handler.post(action);
            else
            {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(action, delay);
            }
        }
    }

    @Override
    public void run()
    {
        // prepare() must come before new Handler(), which binds to the current thread's Looper;
        // loop() then blocks for the rest of the thread's life.
        Looper.prepare();
        handler = new Handler();
        synchronized (lock)
        {
            lock.notifyAll();
        }
        Looper.loop();
    }

    public LooperThread(String name)
    {
        super();
        setName(name);
        start();
    }
}
