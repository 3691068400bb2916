/*
 * Stamps each downloader monitor event with the app's identity from a DownloadAppInfo and forwards
 * it to the host's IMainInternalService. The single instance holds one appInfo, set through
 * setAppInfo; events that arrive before it is set pass through unstamped.
 */
package app.optional.download

import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.ss.android.socialbase.downloader.d.IEventMonitor
import org.json.JSONArray
import org.json.JSONObject

/**
 * The downloader's event monitor: stamps each event with the app's identity and hands it to the
 * host's monitor.
 */
class DownloadEventManager private constructor() : IEventMonitor {
    /**
     * Volatile so that an appInfo set on one thread is seen by onEvent on another.
     */
    @Volatile
    private var appInfo: DownloadAppInfo? = null

    fun setAppInfo(appInfo: DownloadAppInfo) {
        this.appInfo = appInfo
    }

    override fun onEvent(event: String, params: JSONObject) {
        appInfo?.let {
            params.put("app_id", it.getAppId())
            params.put("version_code", it.getVersionCode())
            params.put("device_id", it.getServerDeviceId())
            params.put("package_name", it.getPackageName())
            params.put("sdk_name", it.getSdkName())
            // The key is added only when domains are given; null leaves it out of the event.
            it.getMonitorDomains()?.let { domains -> params.put("monitor_domains", JSONArray(domains.toList())) }
        }
        // The event is dropped when no host monitor is registered.
        ModuleManager.getService(IMainInternalService::class.java)?.monitorEvent(event, null, null, params)
    }

    companion object {
        private val instance = DownloadEventManager()

        @JvmStatic
        fun getInstance(): DownloadEventManager = instance
    }
}
