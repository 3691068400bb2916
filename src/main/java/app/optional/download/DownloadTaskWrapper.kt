/*
 * Binds one task id and its config to the static DownloadHelper calls, so each operation acts on
 * that id using the config's context. The listener kept by subscribe is passed to start, so
 * subscribe must come first for start to use it; unSubscribe drops it after detaching.
 */
package app.optional.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.g_2

class DownloadTaskWrapper(
    var config: DownloadConfig,
    private val taskId: Int
) : IDownloadTask {

    /**
     * Null until subscribe, in which case start passes null.
     */
    private var listener: IDownloadListener? = null

    override fun start() {
        DownloadHelper.start(taskId, config, listener)
    }

    override fun pause() {
        DownloadHelper.pause(config.context, taskId)
    }

    override fun delete(deleteFile: Boolean) {
        DownloadHelper.delete(config.context, taskId, deleteFile)
    }

    override fun queryDownloadInfo(): DownloadStatusInfo? =
        DownloadHelper.queryDownloadInfo(config.context, taskId)

    override fun setThrottleNetSpeed(throttleNetSpeed: Long) {
        DownloadHelper.setThrottleNetSpeed(config.context, taskId, throttleNetSpeed)
    }

    override fun subscribe(downloadListener: IDownloadListener) {
        DownloadHelper.subscribe(config.context, taskId, downloadListener)
        // Stored only after DownloadHelper.subscribe returns, so a throw there leaves the previous
        // listener in place.
        this.listener = downloadListener
    }

    override fun unSubscribe() {
        g_2.a(config.context).m(taskId)
        this.listener = null
    }

}
