package com.sc.kmip.stub.util;

/**
 * A background service on its own daemon thread: start() runs run() on it, waitForRunning()
 * pauses until the time is up or wakeup()/shutdown() is called, isStopped() tells run() to end.
 */
public abstract class ServiceThread implements Runnable {

    private final Object lock = new Object();
    private volatile boolean stopped = false;
    private boolean notified = false;
    private Thread thread;

    public abstract String getServiceName();

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, getServiceName());
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void shutdown() {
        stopped = true;
        wakeup();
    }

    public void wakeup() {
        synchronized (lock) {
            notified = true;
            lock.notifyAll();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    protected void waitForRunning(long interval) {
        synchronized (lock) {
            try {
                if (!notified && !stopped) {
                    lock.wait(interval);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                notified = false;
            }
        }
    }
}
