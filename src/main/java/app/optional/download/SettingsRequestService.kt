/*
 * Implements the settings library's RequestService with a plain HttpURLConnection GET of the URL
 * in the module's SdkConfig, and parses the body as one JSON object.
 */
package app.optional.download

import com.bytedance.news.common.settings.api.RequestService
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.module.download.Lifecycle
import org.json.JSONObject
import timber.log.Timber
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the app settings (a JSON object) from the settings URL the host's SdkConfig gives.
 */
class SettingsRequestService : RequestService {
    override fun request(): SettingsData? {
        return try {
            // Before init, or with no settings URL, this returns null without making a request.
            val url = Lifecycle.moduleContext?.sdkConfig?.settingsUrl ?: return null
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15_000
            conn.readTimeout = 15_000
            try {
                if (conn.responseCode != 200) return null
                // A body that is not JSON throws here and ends as null through the outer catch.
                SettingsData(JSONObject(conn.inputStream.use { it.reader().readText() }))
            } finally {
                // Also runs on the early return for a non-200 status.
                conn.disconnect()
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }
}
