package com.selnelix.cert.pool;

/**
 * One pooled object as handed out by {@link ObjectPool#borrowObject()}; give it back with
 * {@link ObjectPool#returnObject(Poolable)}.
 */
public class Poolable<T> {

    private final T object;
    private final ObjectPool<T> pool;

    Poolable(T object, ObjectPool<T> pool) {
        this.object = object;
        this.pool = pool;
    }

    public T getObject() {
        return object;
    }

    ObjectPool<T> getPool() {
        return pool;
    }
}
