/*
 * A handle that drives and observes one task directly.
 */
package com.bytedance.ttgame.module.download.api

/**
 * One download, as IDownloadService.obtainDownloadTask gives it.
 */
interface IDownloadTask {
    fun start()

    fun pause()

    fun delete(deleteFile: Boolean)

    fun queryDownloadInfo(): DownloadStatusInfo?

    fun setThrottleNetSpeed(throttleNetSpeed: Long)

    fun subscribe(downloadListener: IDownloadListener)

    /**
     * Stops events to the listener; the task itself keeps running.
     */
    fun unSubscribe()
}
