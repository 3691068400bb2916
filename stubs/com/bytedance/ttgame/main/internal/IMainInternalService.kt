// Stand-in for the game SDK host's main service, through which modules report monitor events;
// MainInternalService is the host's plain implementation, which logs them.
package com.bytedance.ttgame.main.internal

import android.util.Log
import org.json.JSONObject

interface IMainInternalService {
    fun monitorEvent(event: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?)
}

class MainInternalService : IMainInternalService {
    override fun monitorEvent(event: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        Log.i("Monitor", "$event category=$category metric=$metric extra=$extra")
    }
}
