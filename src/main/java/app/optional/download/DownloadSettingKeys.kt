package app.optional.download

/**
 * SettingsMonitorTest builds its settings JSON with this key.
 */
object DownloadSettingKeys {
    /** The key, inside gsdk_download_config, of how many downloads may run at once. */
    fun getTaskCountMaxKey(): String = "download_task_count_max"
}
