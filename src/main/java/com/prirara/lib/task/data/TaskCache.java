/*
 * Wraps the static AppHelper.ConfigStore in a singleton with typed put and get methods for
 * strings, longs and objects. Each method forwards to the store and catches only
 * NullPointerException, printing its stack trace. If the store is null, writes do nothing and
 * reads return null, or 0 for longs, instead of crashing.
 */
package com.prirara.lib.task.data;

import com.prirara.lib.plugin.AppHelper;

public class TaskCache {

    private static final TaskCache instance = new TaskCache();

    private TaskCache() {
    }

    public static TaskCache getInstance() {
        return instance;
    }

    /**
     * Any other exception thrown by the store is not caught here and reaches the caller.
     */
    public void putString(String key, String value) {
        try {
            AppHelper.ConfigStore.putString(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public String getString(String key) {
        String data = null;
        try {
            data = AppHelper.ConfigStore.getString(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void putLong(String key, long value) {
        try {
            AppHelper.ConfigStore.putLong(key, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the store call throws a NullPointerException, this returns 0, the same value a stored
     * zero gives, so callers cannot tell the two apart.
     */
    public long getLong(String key) {
        long data = 0;
        try {
            data = AppHelper.ConfigStore.getLong(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return data;
    }

    public void putObject(String key, Object obj) {
        try {
            AppHelper.ConfigStore.putObject(key, obj);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the store's object uncast, so each caller casts it and handles a wrong type itself.
     */
    public Object getObject(String key) {
        Object object = null;
        try {
            object = AppHelper.ConfigStore.getObject(key);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return object;
    }
}
