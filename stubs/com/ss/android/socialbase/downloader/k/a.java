// Stand-in for the downloader library (see README): each task's own settings, by id.
package com.ss.android.socialbase.downloader.k;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

public class a {
    private static final Map<Integer, JSONObject> settings = new ConcurrentHashMap<>();

    public static void a(int id, JSONObject taskSettings) {
        settings.put(id, taskSettings);
    }

    public static JSONObject a(int id) {
        JSONObject taskSettings = settings.get(id);
        return taskSettings != null ? taskSettings : new JSONObject();
    }
}
