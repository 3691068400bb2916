// Stand-in for the settings library's deferred configuration: created on the first update.
package com.bytedance.news.common.settings

interface LazyConfig {
    fun create(): SettingsConfig?
}
