/*
 * Singleton that loads resources through one lazily created, static ImageLoader. Relative paths
 * are first turned into full URLs on a fixed base. release hands off to TemplateManager.
 */
package com.prirara.lib.task.data;

import android.text.TextUtils;

import com.prirara.lib.common.ImageLoader;

public class TaskRemoteLoader {

    private TaskRemoteLoader() {

    }

    private static final TaskRemoteLoader instance = new TaskRemoteLoader();

    public static TaskRemoteLoader getInstance() {
        return instance;
    }

    public void loadUrl(String mUrl) {
        if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.contains("http://") && !mUrl.contains("https://")) {
                mUrl = "http://cdn.example/res/1/" + mUrl;
            }
            if (loader == null) {
                loader = new ImageLoader();
            }
            loader.load(mUrl);
        }
    }

    public void release() {
        TemplateManager.getInstance().release();
    }


    private static ImageLoader loader;

    public ImageLoader getLoader() {
        if (loader == null) {
            loader = new ImageLoader();
        }
        return loader;
    }
}
