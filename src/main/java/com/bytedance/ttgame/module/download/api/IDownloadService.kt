package com.bytedance.ttgame.module.download.api

/**
 * The download module's service. The url-keyed calls take the url, or the taskKey a download was
 * started with.
 */
interface IDownloadService {
    fun startDownload(configInfo: DownloadConfig, callback: IDownloadListener?): Int

    fun pauseDownload(url: String): Int

    fun resumeDownload(url: String): Int

    fun deleteDownload(url: String): Int

    fun queryDownloadInfo(url: String): DownloadData?

    /** Bytes a second; 0 lifts the limit. */
    fun setThrottleNetSpeed(url: String, throttleNetSpeed: Long)

    /**
     * The value is clamped to 1..20, so 0 gives 1 and 50 gives 20.
     */
    fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean

    fun getDownlodingTaskCountMax(): Int

    /**
     * Null for an empty url; calls with the same id get the same task back.
     */
    fun obtainDownloadTask(downloadConfig: DownloadConfig): IDownloadTask?
}
