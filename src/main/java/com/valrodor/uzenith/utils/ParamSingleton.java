/*
 * Lazily builds one instance from the argument of the first get call, using double-checked locking
 * on a volatile field; later arguments are ignored.
 */
package com.valrodor.uzenith.utils;

/**
 * 单例持有者
 *
 */
public abstract class ParamSingleton<T, K> {
    private volatile T instance;


    public final T get(K k) {
        if (instance == null)
            synchronized (this) {
                // If create returns null, the field stays null, so the next get calls create
                // again.
                if (instance == null)
                    instance = create(k);
            }
        return instance;
    }


    protected abstract T create(K k);
}
