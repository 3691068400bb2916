package app.base

import com.bytedance.news.common.settings.api.SettingsData

/**
 * Implementations must handle null as well as data.
 */
interface SettingsUpdateListener {
    /** data is null when the settings could not be had. */
    fun onSettingsUpdate(data: SettingsData?)
}
