// Stand-in for the downloader library (see README): builds a task; n() registers it and l(id)
// starts it.
package com.ss.android.socialbase.downloader.downloader;

import android.text.TextUtils;
import com.ss.android.socialbase.downloader.d.c;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class TaskBuilder {
    private final g_2 downloader;
    String url;
    String key;
    final List<String> backupUrls = new ArrayList<>();
    String name;
    String dir;
    String md5;
    int progressIntervalMillis = 1000;
    int retries;
    c listener;
    String tag;
    boolean overwrite = true;
    long expectedLength;
    boolean onlyWifi;
    long speedLimit;
    JSONObject extras;

    TaskBuilder(g_2 downloader) {
        this.downloader = downloader;
    }

    public TaskBuilder c(String url) { this.url = url; return this; }

    public TaskBuilder l(String key) { this.key = key; return this; }

    /** Urls tried in turn after the main one fails. */
    public TaskBuilder b(List<String> urls) { backupUrls.addAll(urls); return this; }

    public TaskBuilder a(String fileName) { this.name = fileName; return this; }

    public TaskBuilder d(String dir) { this.dir = dir; return this; }

    public TaskBuilder i(String md5) { this.md5 = md5; return this; }

    public TaskBuilder e(int progressIntervalMillis) { this.progressIntervalMillis = progressIntervalMillis; return this; }

    /** How often a connection that could not be made is tried again. */
    public TaskBuilder b(int retries) { this.retries = retries; return this; }

    public TaskBuilder a(c listener) { this.listener = listener; return this; }

    /** Goes with the task's monitor events. */
    public TaskBuilder m(String tag) { this.tag = tag; return this; }

    /** Whether a file already at the target is downloaded again; if not, the task succeeds with it. */
    public TaskBuilder s(boolean overwrite) { this.overwrite = overwrite; return this; }

    /** The length to expect where the server gives none, and to check with force_check_file_length. */
    public TaskBuilder a(long expectedLength) { this.expectedLength = expectedLength; return this; }

    public TaskBuilder b(boolean onlyWifi) { this.onlyWifi = onlyWifi; return this; }

    public TaskBuilder b(long speedLimit) { this.speedLimit = speedLimit; return this; }

    /** The task's own settings (see k.a). */
    public TaskBuilder a(JSONObject extras) { this.extras = extras; return this; }

    /** Registers the task, replacing one of the same id, and returns its id. */
    public int n() {
        int id = downloader.a(TextUtils.isEmpty(key) ? url : key, dir);
        DownloadTask task = new DownloadTask(id, this);
        if (TextUtils.isEmpty(url)) {
            task.fail(new com.ss.android.socialbase.downloader.e.a(1062, "url is empty"));
        } else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(dir)) {
            task.fail(new com.ss.android.socialbase.downloader.e.a(1031, "no file name or directory"));
        } else {
            if (extras != null) {
                com.ss.android.socialbase.downloader.k.a.a(id, extras);
            }
            downloader.tasks.put(id, task);
        }
        return id;
    }
}
