/*
 * Wraps a settings JSONObject and returns that same instance from each a() call.
 */
package com.bytedance.ttgame.module.download

import com.ss.android.socialbase.downloader.d.ae
import org.json.JSONObject

internal class SettingsJsonSupplier(private val settings: JSONObject) : ae {
    override fun a(): JSONObject {
        return settings
    }
}
