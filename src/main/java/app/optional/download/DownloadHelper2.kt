package app.optional.download

import android.content.Context

import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.ss.android.socialbase.downloader.downloader.g_2
import com.ss.android.socialbase.downloader.g.c

import org.json.JSONObject

import timber.log.Timber

object DownloadHelper2 {

    /**
     * Returns null without a context or when external storage is not available.
     */
    fun getDownloadDir(context: Context?): String? {
        if (context == null) return null
        val dir = context.getExternalFilesDir("download") ?: return null
        if (!dir.exists()) {
            try {
                // A false result from mkdir is ignored; the path is returned even if the folder
                // could not be made.
                dir.mkdir()
            } catch (e: Exception) {
                Timber.tag("Download_Module").e(e)
            }
        }
        return dir.absolutePath
    }

    fun startDownload(ctx: Context, url: String, filePath: String): Int{
        return g_2.a(ctx).a(url, filePath)
    }

    /**
     * A non-empty given directory wins, then the app download folder; otherwise the result is an
     * empty string, never null.
     */
    fun resolveDownloadDir(context: Context?, str: String?): String {
        if (context == null) return ""
        if (str?.isNotEmpty() == true) {
            return str
        }
        val downloadDir = getDownloadDir(context)
        if (downloadDir?.isNotEmpty() == true) {
            return downloadDir
        }
        return ""
    }

    fun toDownloadData(info: c): DownloadData {
        // Maps downloader status codes to the status codes of DownloadData; codes not listed pass
        // through unchanged.
        val status = when(info.t()) {
            -4 -> 5
            -3 -> 2
            -2 -> 4
            -1 -> 3
            3 -> 0
            4 -> 1
            5 -> 6
            7 -> 7
            else -> info.t()
        }

        return DownloadData(
            info.V(),
            status,
            info.j(), info.av(), info.ax()
        )
    }

    /**
     * error_code,
     * error_msg,
     * url ,
     * sdk_open_id
     */
    fun reportStatus(
        status: Int,
        url: String,
        errorCode: Int? = null,
        errorMsg: String? = null
    ) {
        val category = JSONObject()
        category.put("status", status)

        val extra = JSONObject()
        extra.put("url", url)
        extra.put("sdk_open_id", GameSdkConfig.getUniqueId())
        // Error fields are added only for status 1; with other statuses the error arguments are
        // ignored.
        if (status == 1) {
            extra.put("error_code", errorCode)
            extra.put("error_msg", errorMsg)
        }

        val params = JSONObject()
        params.put("extra", extra)

        // If the main service is not registered, the event is dropped without an error.
        val moduleService = (ModuleManager.getService(IMainInternalService::class.java)) as IMainInternalService?
        moduleService?.monitorEvent("gsdk_download_status_all", category, null, params)
    }
}
