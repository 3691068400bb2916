package com.bytedance.ttgame.module.download.api

import android.content.Context

/**
 * What a game asks to download. The id of a task is made from taskKey, or url when taskKey is
 * empty, and the directory: filePath, or the app's download folder when it is empty.
 */
class DownloadConfig(
    val context: Context,
    val url: String,
    val taskKey: String? = null,
    val filePath: String? = null,
    val fileName: String? = null,
    val md5Value: String? = null,
    val urlList: List<String>? = null,
    val expectFileLength: Long = 0,
    val onlyWifi: Boolean = false,
    val throttleNetSpeed: Long = 0,
    val preCheckFileLength: Boolean = false
)
