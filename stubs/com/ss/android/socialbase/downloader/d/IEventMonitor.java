// Stand-in for the downloader library (see README): receives the engine's monitor events.
package com.ss.android.socialbase.downloader.d;

import org.json.JSONObject;

public interface IEventMonitor {
    void onEvent(String event, JSONObject params);
}
