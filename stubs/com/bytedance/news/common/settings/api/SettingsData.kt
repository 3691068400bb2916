// Stand-in for the settings library's data object: the app settings a request returned.
package com.bytedance.news.common.settings.api

import org.json.JSONObject

class SettingsData(private val appSettings: JSONObject) {
    fun getAppSettings(): JSONObject = appSettings
}
