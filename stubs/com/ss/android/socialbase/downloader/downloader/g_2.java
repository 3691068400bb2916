// Stand-in for the downloader library (see README): the downloader, which keeps its tasks by id.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.text.TextUtils;
import com.ss.android.socialbase.downloader.g.c;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class g_2 {
    private static final g_2 instance = new g_2();
    static volatile h config = new h(null);
    static volatile Context appContext;

    final Map<Integer, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static g_2 a(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        return instance;
    }

    public static TaskBuilder b(Context context) {
        return new TaskBuilder(a(context));
    }

    public static void a(h configuration) {
        config = configuration;
        if (configuration.context != null) {
            appContext = configuration.context;
        }
    }

    /** The id of a task by key and directory; 0 when either is empty. */
    public int a(String key, String dir) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(dir)) {
            return 0;
        }
        return (dir + File.separator + key).hashCode();
    }

    public c i(int id) {
        DownloadTask task = tasks.get(id);
        return task != null ? task.info : null;
    }

    public void b(int id, com.ss.android.socialbase.downloader.d.c listener) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.listeners.add(listener);
        }
    }

    public void m(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.listeners.clear();
        }
    }

    /** Whether the info can't be used: it says succeeded but its file is gone. */
    public boolean a(c info) {
        return info.t() == -3 && !new File(info.m(), info.j()).exists();
    }

    public boolean d(int id) {
        return tasks.containsKey(id);
    }

    /** Resumes a paused task from the bytes it has. */
    public void c(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null && task.info.status == -2) {
            task.start(true);
        }
    }

    /** Starts a task over. */
    public void e(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.start(false);
        }
    }

    public void a(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.pause();
        }
    }

    public void a(int id, boolean deleteFile) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.cancel(deleteFile);
        }
    }

    /** Bytes a second, for the task's running connection and the ones after it; 0 lifts the limit. */
    public void a(int id, long speedLimit) {
        DownloadTask task = tasks.get(id);
        if (task != null) {
            task.setSpeedLimit(speedLimit);
        }
    }

    /** Starts a task that TaskBuilder.n() made. */
    public void l(int id) {
        DownloadTask task = tasks.get(id);
        if (task != null && !task.info.be()) {
            task.start(false);
        }
    }
}
