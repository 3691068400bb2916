// Stand-in for the settings library's request interface: the app's code fetches the settings.
package com.bytedance.news.common.settings.api

interface RequestService {
    /** The settings, or null when they could not be had. */
    fun request(): SettingsData?
}
