// Stand-in for the settings library's per-id manager: fetches settings through the configured
// request service off the caller's thread and hands them to the registered listeners.
package com.bytedance.news.common.settings

import android.os.Handler
import android.os.Looper
import app.base.SettingsUpdateListener
import com.bytedance.news.common.settings.api.SettingsData
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread

class IndividualManager private constructor() {
    /** Each listener, and whether it hears updates on the main thread. */
    private val listeners = ConcurrentHashMap<SettingsUpdateListener, Boolean>()

    @Volatile
    private var lazyConfig: LazyConfig? = null

    @Volatile
    private var latest: SettingsData? = null

    fun init(lazyConfig: LazyConfig) {
        this.lazyConfig = lazyConfig
    }

    /** With onMainThread the listener hears updates on the main thread, else on the updating one. */
    fun registerListener(listener: SettingsUpdateListener, onMainThread: Boolean) {
        listeners[listener] = onMainThread
    }

    fun unregisterListener(listener: SettingsUpdateListener) {
        listeners.remove(listener)
    }

    /** Without force, settings already fetched are handed on again instead of asked anew. */
    fun updateSettings(force: Boolean) {
        thread(name = "settings-update") {
            val data = latest.takeUnless { force } ?: lazyConfig?.create()?.requestService?.request()
            if (data != null) latest = data
            listeners.forEach { (listener, onMainThread) ->
                if (onMainThread) {
                    Handler(Looper.getMainLooper()).post { listener.onSettingsUpdate(data) }
                } else {
                    listener.onSettingsUpdate(data)
                }
            }
        }
    }

    companion object {
        private val managers = ConcurrentHashMap<String, IndividualManager>()

        @JvmStatic
        fun obtainManager(id: String): IndividualManager = managers.getOrPut(id) { IndividualManager() }
    }
}
