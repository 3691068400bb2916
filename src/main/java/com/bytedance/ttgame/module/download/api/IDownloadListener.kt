/*
 * Per-task callbacks for a game; each event passes the task's DownloadStatusInfo at that moment.
 */
package com.bytedance.ttgame.module.download.api

interface IDownloadListener {
    fun onStart(info: DownloadStatusInfo)

    fun onProgress(info: DownloadStatusInfo)

    fun onPause(info: DownloadStatusInfo)

    fun onDelete(info: DownloadStatusInfo)

    fun onSuccess(info: DownloadStatusInfo)

    fun onFailed(info: DownloadStatusInfo)
}
