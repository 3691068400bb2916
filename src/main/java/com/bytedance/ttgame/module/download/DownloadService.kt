/*
 * Provides the download module's service. It caches one task wrapper per download id, passes
 * start, pause, resume, delete, query and throttle calls to DownloadHelper, and limits how many
 * downloads run at once. Setup happens in initDownloadMonitor, which registers the app info
 * provider and starts a settings fetch. The settings listener fills in default keys, passes the
 * merged JSON on through SettingsJsonSupplier, applies the configured task limit and then
 * unregisters itself. The limit is held in an AtomicInteger and copied onto the executor's pool
 * sizes.
 */
package com.bytedance.ttgame.module.download

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.base.SettingsUpdateListener
import app.optional.download.DownloadEventManager
import app.optional.download.DownloadHelper
import app.optional.download.DownloadResponseFactory
import app.optional.download.DownloadSettingKeys
import app.optional.download.DownloadTaskWrapper
import app.optional.download.SettingsRequestService
import com.bytedance.news.common.settings.IndividualManager
import com.bytedance.news.common.settings.LazyConfig
import com.bytedance.news.common.settings.SettingsConfig
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.b
import com.ss.android.socialbase.downloader.downloader.g_2
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

class DownloadService : IDownloadService {

    companion object {
        const val TAG = "DownloadService"

        const val SETTINGS_ID = "gsdk_download_config"

        const val AMERICA_DOMAIN = "mon.isnssdk.com"

        const val SINGAPORE_DOMAIN = "mon.byteoversea.com"
    }

    /**
     * Stays null until initDownloadMonitor assigns it, and the ?. calls skip their work while it
     * is null.
     */
    private var mIndividualManager: IndividualManager? = null;

    /**
     * Holds the last requested concurrent-download limit after clamping to 1..20. It starts at 5,
     * and initDownloadMonitor applies that value if the settings have not changed it yet.
     */
    private val downloadingTaskCountMax = AtomicInteger(5);

    /**
     * Holds task wrappers keyed by download id, so repeated obtainDownloadTask calls that produce
     * the same id share one wrapper. Nothing in this class removes entries.
     */
    private var mDownloadTaskMap = ConcurrentHashMap<Int, IDownloadTask>();

    private val mSettingsUpdateListener =
        object : SettingsUpdateListener {
            // Every path, the null-data path included, ends by unregistering this listener, so
            // only the first delivered update is applied.
            override fun onSettingsUpdate(data: SettingsData?) {
                if (data == null) {
                    Log.e(TAG, "get download settings failed, settingsData is null");
                    mIndividualManager?.unregisterListener(this)
                    return
                }
                try {
                    val jsonObject = data.getAppSettings()
                    // A missing download block becomes an empty object, so the defaults below and
                    // the task-count fallback of 5 still apply.
                    var downloadSettings = jsonObject.optJSONObject("gsdk_download_config")
                    if (downloadSettings == null) {
                        downloadSettings = JSONObject();
                    }
                    // putSetting adds only keys the server did not send, so server values win; for
                    // example, a server monitor_download_io of 0 stays 0.
                    putSetting(downloadSettings, "setting_tag", "GSDK")
                    putSetting(downloadSettings, "monitor_download_connect", 1)
                    putSetting(downloadSettings, "monitor_download_io", 1)
                    putSetting(downloadSettings, "download_failed_check_net", 1)
                    Log.i(TAG, "onSettingsUpdate, downloadSettings = $downloadSettings");

                    val configProvider =
                        SettingsJsonSupplier(
                            downloadSettings
                        )
                    // The merged JSON is passed on wrapped in SettingsJsonSupplier, which returns
                    // this same object on every call.
                    b.a(configProvider)

                    // A missing key gives 5, and every value goes through the 1..20 clamp, so 0
                    // becomes 1 and 50 becomes 20.
                    val count = downloadSettings.optInt(DownloadSettingKeys.getTaskCountMaxKey(), 5)
                    setDownlodingTaskCountMax(count)
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "catch JSONException, error message is " + e.message
                    );
                }
                mIndividualManager?.unregisterListener(this);
            }
        }

    /**
     * Clamps the request to 1..20 (for example, -3 gives 1 and 25 gives 20) and stores it. It then
     * applies the value to the executor when that is a ThreadPoolExecutor, and it returns true
     * even if applying it throws.
     */
    override fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean {
        //最小任务不能小于1
        var taskCount = Math.max(1, maxTaskCount)
        //任务数不能大于20
        taskCount = Math.min(taskCount, 20)
        downloadingTaskCountMax.set(taskCount)
        Timber.tag(TAG).i("setDownloadingTaskCountMax " + maxTaskCount)
        try {
            // Core and maximum pool sizes are set to the same value so the pool runs exactly that
            // many downloads at once; a raised limit lifts the maximum first, as the core may not
            // exceed it.
            val es = b.p()
            if (es is ThreadPoolExecutor) {
                val maxCount = downloadingTaskCountMax.get()
                // Going from 5 to 8, the maximum is raised to 8 before the core is set to 8. Going
                // from 5 to 3, the core drops to 3 first and then the maximum follows.
                if (maxCount > es.maximumPoolSize) es.maximumPoolSize = maxCount
                es.corePoolSize = maxCount
                es.maximumPoolSize = maxCount;
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e("catch Exception, error message is " + e.message)
        }
        return true;
    }

    /**
     * When the executor is a ThreadPoolExecutor, this reads its live core pool size; otherwise it
     * returns the stored clamped value.
     */
    override fun getDownlodingTaskCountMax(): Int {
        val es = b.p()
        if (es is ThreadPoolExecutor) {
            return es.corePoolSize
        }
        return downloadingTaskCountMax.get()
    }

    override fun setThrottleNetSpeed(url: String, throttleNetSpeed: Long) {
        DownloadHelper.setThrottleNetSpeed(url, throttleNetSpeed)
    }

    /**
     * 创建下载任务，已存在相同 id 的任务时复用该任务并更新其配置
     */
    override fun obtainDownloadTask(downloadConfig: DownloadConfig): IDownloadTask? {
        val filePath = downloadConfig.filePath
        var downloadDir: String? = filePath
        // A null or empty file path falls back to DownloadHelper's default directory for the
        // config's context.
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = DownloadHelper.getDownloadDir(downloadConfig.context)
        }
        // A non-empty taskKey is passed in place of the URL when the download id is computed.
        val downloadUrl =
            if (!TextUtils.isEmpty(downloadConfig.taskKey)) downloadConfig.taskKey else downloadConfig.url
        val downloadId = g_2.a(downloadConfig.context).a(downloadUrl, downloadDir)

        //下载任务创建失败
        if (downloadId == 0) return null;

        // A cached wrapper is reused and its config replaced, so the latest caller's config wins.
        // The cast holds because this method is the only place that inserts into the private map,
        // and it inserts only DownloadTaskWrapper instances.
        val cacheTaskWrapper = mDownloadTaskMap[downloadId];
        if (cacheTaskWrapper != null) {
            val taskWrapper = cacheTaskWrapper as DownloadTaskWrapper
            taskWrapper.config = downloadConfig;
            return taskWrapper;
        } else {
            val taskWrapper = DownloadTaskWrapper(downloadConfig, downloadId)
            mDownloadTaskMap[downloadId] = taskWrapper
            return taskWrapper;
        }
    }

    /**
     * The steps run in this order: set the context and app info provider, then initialize, listen
     * for and fetch settings, then configure the downloader, and finally apply the stored limit.
     * That limit is 5 unless the settings listener has already changed it.
     */
    fun initDownloadMonitor(context: Context?, sdkConfig: SdkConfig?) {
        DownloadHelper.setContext(context)
        DownloadEventManager.getInstance().setAppInfo(
            DownloadAppInfoProvider(
                context,
                sdkConfig
            )
        )
        //初始化Settings
        mIndividualManager = IndividualManager.obtainManager(SETTINGS_ID);
        mIndividualManager?.init(object : LazyConfig {
            override fun create(): SettingsConfig? {
                return SettingsConfig.Builder()
                    .context(context)
                    .requestService(SettingsRequestService())
                    .build()
            }
        })
        mIndividualManager?.registerListener(mSettingsUpdateListener, true)
        mIndividualManager?.updateSettings(true)

        g_2.a(
            com.ss.android.socialbase.downloader.downloader.h(context)
                .a(DownloadEventManager.getInstance()).a(DownloadResponseFactory())
        )
        //设置同时下载的任务数
        setDownlodingTaskCountMax(downloadingTaskCountMax.get())
    }

    /**
     * Adds the key only when it is absent, so any existing entry, a JSON null included, is left
     * untouched.
     */
    private fun putSetting(jsonObject: JSONObject, key: String, value: Any) {
        if (!jsonObject.has(key)) {
            jsonObject.put(key, value)
        }
    }

    /**
     * Start, pause, resume, delete and query all pass straight through to DownloadHelper and
     * return its result unchanged, without consulting the task map.
     */
    override fun startDownload(
        configInfo: DownloadConfig,
        callback: IDownloadListener?
    ): Int {
        return DownloadHelper.download(configInfo, callback)
    }

    override fun pauseDownload(url: String): Int {
        return DownloadHelper.pauseDownload(url)
    }

    override fun resumeDownload(url: String): Int {
        return DownloadHelper.resumeDownload(url)
    }

    override fun deleteDownload(url: String): Int {
        return DownloadHelper.deleteDownload(url)
    }

    override fun queryDownloadInfo(url: String): DownloadData? {
        return DownloadHelper.queryDownload(url)
    }

}
