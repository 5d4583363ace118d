package com.selnelix.cert.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A blocking pool of objects made by an {@link ObjectFactory}. The minimum number of objects is
 * created when the pool is built; more are created on demand up to the maximum, after which
 * borrowObject waits for a returned one. A failure of the factory is thrown as
 * IllegalStateException.
 */
public class ObjectPool<T> {

    private final ObjectFactory<T> factory;
    private final int max;
    private final LinkedBlockingQueue<Poolable<T>> idle = new LinkedBlockingQueue<>();
    private final AtomicInteger created = new AtomicInteger();
    private volatile boolean shutdown;

    public ObjectPool(PoolConfig config, ObjectFactory<T> factory) {
        this.factory = factory;
        this.max = Math.max(1, config.getPartitionSize() * config.getMaxSize());
        int min = Math.min(max, config.getPartitionSize() * config.getMinSize());
        for (int i = 0; i < min; i++) {
            created.incrementAndGet();
            idle.add(create());
        }
    }

    private Poolable<T> create() {
        try {
            return new Poolable<>(factory.create(), this);
        } catch (Exception e) {
            created.decrementAndGet();
            throw new IllegalStateException("creating a pooled object failed: " + e.getMessage(), e);
        }
    }

    public Poolable<T> borrowObject() {
        if (shutdown) {
            throw new IllegalStateException("pool is shut down");
        }
        while (true) {
            Poolable<T> p = idle.poll();
            if (p == null) {
                if (created.incrementAndGet() <= max) {
                    return create();
                }
                created.decrementAndGet();
                try {
                    p = idle.take();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("interrupted while waiting for a pooled object", e);
                }
            }
            if (factory.validate(p.getObject())) {
                return p;
            }
            destroy(p);
        }
    }

    public void returnObject(Poolable<T> obj) {
        if (obj == null || obj.getPool() != this) {
            return;
        }
        if (shutdown) {
            destroy(obj);
        } else {
            idle.add(obj);
        }
    }

    /**
     * Destroys the idle objects; objects still borrowed are destroyed when they come back.
     */
    public void shutdown() {
        shutdown = true;
        Poolable<T> p;
        while ((p = idle.poll()) != null) {
            destroy(p);
        }
    }

    private void destroy(Poolable<T> p) {
        created.decrementAndGet();
        try {
            factory.destroy(p.getObject());
        } catch (Exception ignored) {
            // the object is dropped either way
        }
    }
}
