package com.bytedance.ttgame.module.download.api

/**
 * A download as IDownloadService.queryDownloadInfo reports it; status as in DownloadStatusInfo.
 */
data class DownloadData(
    val url: String,
    val status: Int,
    val fileName: String,
    val downloadedSize: Long,
    val totalSize: Long
)
