/*
 * A manual run, not an assertion test: it wires the module up as the SDK host does, starts one
 * download per URL from the system properties, and prints each listener event. Once every download
 * has succeeded or failed, it prints each query result and the task limit. The paused main looper
 * is pumped while waiting so that work posted to it runs.
 */
package com.bytedance.ttgame.module.download

import android.os.Looper
import app.base.SubModuleContext
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.MainInternalService
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts the module as the SDK host does, then downloads each URL as a game would (see README):
 * -Ddownload.settings=URL -Ddownload.urls=URL,URL,... -Ddownload.dir=DIR
 */
@RunWith(RobolectricTestRunner::class)
class DownloadExample {
    @Test
    fun run() {
        val context = RuntimeEnvironment.getApplication()
        val service = DownloadService()
        ModuleManager.registerService(IDownloadService::class.java, service)
        ModuleManager.registerService(IMainInternalService::class.java, MainInternalService())
        // App id 1234, the app's package, and the settings URL from -Ddownload.settings, which is
        // empty if the property is unset.
        val sdkConfig = SdkConfig("1234", context.packageName, System.getProperty("download.settings", ""))
        // Both services are registered first, as startModule does, so init runs with them in
        // place.
        Lifecycle().onInit(SubModuleContext(context, sdkConfig))

        // Blank entries are dropped, so an unset property gives zero URLs and a latch that is
        // already open.
        val urls = System.getProperty("download.urls", "").split(',').filter { it.isNotBlank() }
        // One count per URL; only success or failure counts down, so a pause or delete alone never
        // ends the wait.
        val ended = CountDownLatch(urls.size)
        for (url in urls) {
            // With no -Ddownload.dir, filePath is null and the app's download folder is used.
            service.startDownload(DownloadConfig(context, url, filePath = System.getProperty("download.dir")), object : IDownloadListener {
                fun print(event: String, info: DownloadStatusInfo) = println(
                    "$event $url ${info.downloadedSize}/${info.totalSize} ${info.errorCode ?: ""} ${info.errorMsg ?: ""}"
                )

                override fun onStart(info: DownloadStatusInfo) = print("start", info)
                override fun onProgress(info: DownloadStatusInfo) = print("progress", info)
                override fun onPause(info: DownloadStatusInfo) = print("pause", info)
                override fun onDelete(info: DownloadStatusInfo) = print("delete", info)
                override fun onSuccess(info: DownloadStatusInfo) = print("success", info).also { ended.countDown() }
                override fun onFailed(info: DownloadStatusInfo) = print("failed", info).also { ended.countDown() }
            })
        }
        // Polls 50 ms at a time and idles the main looper between polls so events posted there get
        // delivered.
        while (!ended.await(50, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Queried by URL, since no taskKey was given.
        urls.forEach { println("query $it ${service.queryDownloadInfo(it)}") }
        println("limit ${service.getDownlodingTaskCountMax()}")
    }
}
