/*
 * Wraps a downloader engine in static calls that start, pause, resume, delete, throttle and query
 * download tasks. It also turns the engine's callbacks and failures into DownloadStatusInfo and
 * DownloadData objects for an IDownloadListener. The key-based calls (pauseDownload,
 * resumeDownload, deleteDownload, queryDownload and setThrottleNetSpeed by url) go through
 * getTaskId. getTaskId reads the DownloadTask that download stored in the shared tasks map and
 * asks the engine for an integer id from the key and a resolved directory. The id-based calls then
 * do the work. The shared appContext is filled lazily from setContext or from the first config or
 * stored task that has one, and an id of 0 means the lookup failed.
 */
package app.optional.download

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.sdk.module.core.internal.GameSdkConfig
import com.ss.android.socialbase.downloader.downloader.g_2
import com.ss.android.socialbase.downloader.g.c
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

object DownloadHelper {
    /**
     * Maps a task key (taskKey, or url when taskKey is empty) to the config and listener passed to
     * download; a repeated key replaces the entry, and entries are removed only by deleteDownload.
     */
    private val tasks = ConcurrentHashMap<String, DownloadTask>()
    /**
     * Context used by every call that takes no context parameter; set by setContext, or else
     * lazily from a DownloadConfig or stored task, and cleared only by setContext(null).
     */
    private var appContext: Context? = null
    fun setContext(context: Context?) {
        // Keeps only the application context, so the caller's own context object is not retained;
        // passing null clears the field.
        appContext = context?.applicationContext
    }

    /**
     * 订阅进度监听
     *
     * @param context  应用Context
     * @param id       下载ID
     * @param listener 下载监听
     */
    fun subscribe(context: Context?, id: Int, listener: IDownloadListener?) {
        if (context == null) {
            Timber.e("DownloadHelper: subscribe failed, context is null")
            return
        }
        // A listener is attached only when i(id) returns a non-null value; otherwise nothing is
        // registered and the given listener is dropped.
        val downloadInfo = g_2.a(context).i(id)
        if (downloadInfo != null) {
            // m(id) always runs before the a(downloadInfo) check, and b(id, ...) runs only when
            // that check is false, with the caller's listener wrapped in a new
            // DownloadListenerImpl.
            g_2.a(context).m(id)
            if (!g_2.a(context).a(downloadInfo)) {
                g_2.a(context).b(id, DownloadListenerImpl(listener))
            }
        }
    }

    /**
     * 启动任务
     *
     * @param id         下载ID
     * @param configInfo 下载配置信息
     * @param listener   下载监听
     */
    fun start(id: Int, configInfo: DownloadConfig?, listener: IDownloadListener?) {
        // A null config stops here with only a log entry; unlike the missing-directory case below,
        // the listener is not told.
        if (configInfo == null) {
            Timber.e("DownloadHelper: start failed, configInfo is null")
            return
        }
        // An existing shared context is never replaced by a later config's context.
        if (appContext == null) {
            appContext = configInfo.context.applicationContext
        }

        // 获取下载目录
        var downloadDir = configInfo.filePath
        // An empty filePath falls back to the external download directory; if that also fails, the
        // listener gets onFailed with code 1100 through reportNoFilePath.
        if (TextUtils.isEmpty(downloadDir)) {
            downloadDir = getDownloadDir(appContext)
        }
        if (TextUtils.isEmpty(downloadDir)) { // 下载目录获取失败
            Timber.e("DownloadHelper: start failed, filePath is empty")
            reportNoFilePath(configInfo, listener)
            return
        }

        // 获取下载任务信息
        val downloadInfo = g_2.a(appContext).i(id)
        if (downloadInfo != null && !g_2.a(appContext)
                .a(downloadInfo)
        ) {
            if (downloadInfo.be()) {
                return
            } else if (g_2.a(appContext).d(downloadInfo.i())) {
                // 根据下载器状态继续已有任务
                when (downloadInfo.t()) {
                    -4, -1 ->
                        g_2.a(appContext).e(downloadInfo.i())

                    -2 ->
                        g_2.a(appContext).c(downloadInfo.i())

                    else -> {
                    }
                }
                // Returning here even for codes outside -4, -1 and -2 means no second build is
                // made for this id.
                return
            }
        }

        // 新开下载流程
        val downloadBuilder = g_2.b(appContext)
        downloadBuilder.c(configInfo.url)
        downloadBuilder.l(configInfo.taskKey)
        // The url list is set only when it is non-null and non-empty, so an empty list leaves just
        // the single url set above.
        if (configInfo.urlList != null && (configInfo.urlList?.size != 0)) {
            downloadBuilder.b(configInfo.urlList)
        }

        // 设置文件名
        val fileName = configInfo.fileName
        if (fileName != null && fileName.isNotEmpty()) {
            downloadBuilder.a(configInfo.fileName)
        } else {
            try {
                val url = Uri.parse(configInfo.url)
                downloadBuilder.a(url.lastPathSegment)
            } catch (t: Throwable) {
                Timber.e("DownloadHelper: start failed, errorMsg is " + t.message)
            }
        }
        downloadBuilder.d(downloadDir)
        val md5Value = configInfo.md5Value
        if (md5Value != null && md5Value.isNotEmpty()) {
            downloadBuilder.i(configInfo.md5Value)
        }
        downloadBuilder.e(1000)
        downloadBuilder.b(3)
        // Each build gets its own DownloadListenerImpl, so its DownloadStatusInfo is separate from
        // the one that subscribe may have registered.
        downloadBuilder.a(DownloadListenerImpl(listener))
        downloadBuilder.m("GSDK")
        downloadBuilder.s(true)
        downloadBuilder.a(configInfo.expectFileLength)
        downloadBuilder.b(configInfo.onlyWifi)
        downloadBuilder.b(configInfo.throttleNetSpeed)
        // The same extras object goes both to the static a(id, extras), keyed by the caller's id,
        // and to the builder.
        val extras = buildExtras(configInfo)
        com.ss.android.socialbase.downloader.k.a.a(id, extras)
        downloadBuilder.a(extras)
        // The id from n() is used for the final l call and is not compared with the id passed in.
        val downloadId = downloadBuilder.n()
        g_2.a(appContext).l(downloadId)
    }

    /**
     * force_check_file_length is always present in the result: 1 when preCheckFileLength is true,
     * 0 otherwise.
     */
    private fun buildExtras(configInfo: DownloadConfig): JSONObject {
        val extras = JSONObject()
        if (configInfo.preCheckFileLength) {
            extras.put("force_check_file_length", 1)
        } else {
            extras.put("force_check_file_length", 0)
        }
        return extras
    }

    /**
     * 暂停任务
     *
     * @param id 下载ID
     */
    fun pause(context: Context?, id: Int) {
        if (context == null) {
            Timber.e("DownloadHelper: pause failed, context is null")
            return
        }
        g_2.a(context).a(id)
    }

    /**
     * 删除任务
     *
     * @param id       下载ID
     */
    fun delete(context: Context?, id: Int, isDelete: Boolean) {
        if (context == null) {
            Timber.e("DownloadHelper: delete failed, context is null")
            return
        }
        // isDelete is passed straight through to a(id, isDelete); deleteDownload always passes
        // true.
        g_2.a(context).a(id, isDelete)
    }

    /**
     * 查询下载信息
     *
     * @param id 下载ID
     */
    fun queryDownloadInfo(context: Context, id: Int): DownloadStatusInfo? {
        // 获取下载信息，根据任务状态信息回调
        val downloadInfo = g_2.a(context).i(id)
        // Returns null both when no value exists for the id and when t() gives a code outside the
        // table below.
        if (downloadInfo == null) {
            Timber.e("DownloadHelper: queryDownloadInfo failed, downloadInfo is null")
            return null
        }
        // 将下载器状态映射为 DownloadStatusInfo 的状态
        val downloadStatus = when (downloadInfo.t()) {
            -4 -> 5
            -3 -> 2
            -2 -> 4
            -1 -> 3
            3 -> 0
            4 -> 1
            5 -> 6
            7 -> 7
            else -> {
                Timber.e("DownloadHelper: queryDownloadInfo failed, status unknown")
                return null
            }
        }
        val statusInfo = DownloadStatusInfo()
        // Status 3 is the value mapped from -1 and the failure status that reportNoFilePath and
        // DownloadListenerImpl use. In that case, bD() is translated by toErrorData, and its raw
        // a() and b() go into the extra error fields. Every other status gets null codes and empty
        // messages.
        if (downloadStatus == 3) {
            if (downloadInfo.bD() != null) {
                val errorData = toErrorData(downloadInfo.bD())
                fillStatusInfo(
                    statusInfo,
                    downloadStatus,
                    downloadInfo,
                    errorData.errorCode,
                    errorData.errorMsg,
                    downloadInfo.bD().a(),
                    downloadInfo.bD().b()
                )
            }
        } else {
            fillStatusInfo(statusInfo, downloadStatus, downloadInfo)
        }
        return statusInfo
    }

    /**
     * 设置下载网速
     *
     * @param speed 下载网速
     */
    fun setThrottleNetSpeed(context: Context?, id: Int, speed: Long) {
        if (context == null) {
            Timber.e("DownloadHelper: setThrottleNetSpeed failed, context is null")
            return
        }
        // The speed goes unchanged to a(id, speed); no range check is made here.
        g_2.a(context).a(id, speed)
    }


    /**
     * 下载
     *
     * @param configInfo 配置参数
     * @param listener   下载监听
     */
    fun download(configInfo: DownloadConfig, listener: IDownloadListener?): Int {
        // As in start, the shared context takes priority, and the config's context is used only
        // when none is set.
        if (appContext == null) {
            appContext = configInfo.context.applicationContext
        }
        if (appContext == null) {
            Timber.e("DownloadHelper: download failed, context is null")
            return 0
        }
        // An empty result means neither filePath nor the external download directory was usable;
        // the listener then receives the 1100 failure.
        val downloadDir = resolveDownloadDir(appContext, configInfo.filePath)
        if (TextUtils.isEmpty(downloadDir)) {
            Timber.e("DownloadHelper: download failed, filePath is empty")
            reportNoFilePath(configInfo, listener)
            return 0
        }
        // One rule picks both the map key and the id key: taskKey when non-empty, else url. Later
        // key-based calls must pass this same key, although their parameter is named url.
        val taskKey: String = if (!TextUtils.isEmpty(configInfo.taskKey)) {
            configInfo.taskKey!!
        } else {
            configInfo.url
        }
        val task = DownloadTask(configInfo, listener)
        // A second download with the same key overwrites the stored task, so resumeDownload uses
        // the latest config and listener.
        tasks[taskKey] = task
        // getTaskId later repeats a(key, dir) with the stored filePath, resolved by the same
        // resolveDownloadDir rule used here.
        val id = g_2.a(appContext).a(
            taskKey,
            downloadDir
        )
        // subscribe runs before start, so an existing task gets its listener before start may
        // resume it. When subscribe finds nothing, the listener still reaches the engine through
        // the DownloadListenerImpl that start gives the builder.
        subscribe(appContext, id, listener)
        start(id, configInfo, listener)
        // Every path returns 0; the engine id is not returned to the caller.
        return 0
    }

    /**
     * 暂停下载
     *
     * @param url 任务Key
     */
    fun pauseDownload(url: String): Int {
        val id: Int = getTaskId(url)
        // A 0 from getTaskId means no context or no directory could be found, so these wrappers
        // log and stop.
        if (id == 0) {
            Timber.e("DownloadHelper: pauseDownload failed, id invalid")
            return 0
        }
        pause(appContext, id)
        return 0
    }

    /**
     * 继续下载
     *
     * @param url 任务Key
     */
    fun resumeDownload(url: String): Int {
        // The stored task supplies config and listener; with no entry, both are null, and start
        // logs and returns without doing anything.
        val task = tasks[url]
        val id: Int = getTaskId(url)
        if (id == 0) {
            Timber.e("DownloadHelper: resumeDownload failed, id invalid")
            return 0
        }
        start(id, task?.configInfo, task?.callback)
        return 0
    }

    /**
     * 删除下载任务
     *
     * @param url 任务Key
     */
    fun deleteDownload(url: String): Int {
        val id: Int = getTaskId(url)
        if (id == 0) {
            Timber.e("DownloadHelper: deleteDownload failed, id invalid")
            return 0
        }
        // The engine task is deleted before the map entry is dropped; a failed id lookup leaves
        // the entry in place.
        delete(appContext, id, true)
        tasks.remove(url)
        return 0
    }

    /**
     * 查询下载信息
     *
     * @param url 任务Key
     * @return 下载信息
     */
    fun queryDownload(url: String): DownloadData? {
        val id: Int = getTaskId(url)
        if (id == 0) {
            Timber.e("DownloadHelper: queryDownload failed, id invalid")
            return null
        }
        val downloadInfo = g_2.a(appContext).i(id)
        if (downloadInfo == null) {
            Timber.e("DownloadHelper: queryDownload failed, downloadInfo is null")
            return null
        }
        // Unlike queryDownloadInfo, unknown codes here are kept as they are rather than giving
        // null.
        return toDownloadData(downloadInfo)
    }

    /**
     * 设置下载网速限制
     *
     * @param url       任务Key
     * @param netSpeed  下载网速
     */
    fun setThrottleNetSpeed(url: String, netSpeed: Long) {
        val id: Int = getTaskId(url)
        if (id == 0) {
            Timber.e("DownloadHelper: setThrottleNetSpeed failed, id invalid")
            return
        }
        setThrottleNetSpeed(appContext, id, netSpeed)
    }

    /**
     * Gets an id for a key: context falls back to the stored task's config, and the directory
     * comes from the task's filePath or the default external download directory. With no stored
     * task, filePath is null, so the default directory is used. Returns 0 when no context or no
     * directory is available; in the second case, the stored listener, if any, also gets the 1100
     * failure.
     */
    private fun getTaskId(key: String): Int {
        val task = tasks[key]
        if (appContext == null) {
            appContext = task?.configInfo?.context?.applicationContext
        }
        if (appContext == null) {
            Timber.e("DownloadHelper: getId failed, context is null")
            return 0
        }
        val filePath = task?.configInfo?.filePath
        val downloadDir = resolveDownloadDir(appContext, filePath)
        if (TextUtils.isEmpty(downloadDir)) {
            Timber.e("DownloadHelper: getId failed, filePath is empty")
            reportNoFilePath(task?.configInfo, task?.callback)
            return 0
        }
        return g_2.a(appContext).a(
            key,
            downloadDir
        )
    }

    /**
     * Calls onFailed directly on the caller's thread with status 3, code 1100 and message
     * error_no_file_path, and currentUrl set to the configured url. With a null config, only those
     * three fields are set; with a null listener, nothing is reported.
     */
    private fun reportNoFilePath(config: DownloadConfig?, listener: IDownloadListener?) {
        val statusInfo = DownloadStatusInfo()
        statusInfo.status = 3
        statusInfo.errorCode = 1100
        statusInfo.errorMsg = "error_no_file_path"
        if (config != null) {
            statusInfo.url = config.url
            statusInfo.fileName = config.fileName
            statusInfo.filePath = config.filePath
            statusInfo.currentUrl = config.url
        }
        listener?.onFailed(statusInfo)
    }

    /**
     * Shorthand for non-failure states: error codes become null and messages become empty strings
     * rather than null.
     */
    private fun fillStatusInfo(
        statusInfo: DownloadStatusInfo,
        downloadStatus: Int,
        downloadInfo: c?
    ) {
        fillStatusInfo(statusInfo, downloadStatus, downloadInfo, null, "", null, "")
    }

    private fun fillStatusInfo(
        statusInfo: DownloadStatusInfo,
        downloadStatus: Int,
        downloadInfo: c?,
        errorCode: Int?,
        errorMsg: String?,
        extraErrorCode: Int?,
        extraErrorMsg: String?
    ) {
        // Status is set even when downloadInfo is null. Then only status and the error fields
        // change, and the other fields keep their old values, which matters for the reused object
        // in DownloadListenerImpl.
        statusInfo.status = downloadStatus
        if (downloadInfo != null) {
            statusInfo.url = downloadInfo.l()
            statusInfo.currentUrl = downloadInfo.V()
            statusInfo.filePath = downloadInfo.m()
            statusInfo.fileName = downloadInfo.j()
            statusInfo.downloadedSize = downloadInfo.av()
            statusInfo.totalSize = downloadInfo.ax()
            // Progress is written only when the total is non-zero, which avoids dividing by zero;
            // for example, 250 of 1000 bytes gives 0.25f. With a zero total, the previous progress
            // stays.
            if (downloadInfo.ax() != 0L) {
                statusInfo.progress =
                    (downloadInfo.av()
                        .toDouble() / downloadInfo.ax()).toFloat()
            }
        }
        statusInfo.errorCode = errorCode
        statusInfo.errorMsg = errorMsg
        statusInfo.extraErrorCode = extraErrorCode
        statusInfo.extraErrorMsg = extraErrorMsg
    }

    /**
     * Works in passes: a fixed table on a(), then, for the c subtype, a table on c() with 4999 as
     * its fallback, then m.e.i giving 3999. Anything else, and a null input, gives 9999
     * error_unknown. For example, an a() of 1006 always gives 1001 error_insufficient_space,
     * whatever the subtype.
     */
    private fun toErrorData(baseException: com.ss.android.socialbase.downloader.e.a?): ErrorData {
        if (baseException == null) {
            return ErrorData(
                9999,
                "error_unknown"
            )
        }
        // 优先处理公共错误
        var errorData: ErrorData? = when (baseException.a()) {
            // Grouped codes collapse into one module code; for example, 1022, 1041 and 1042 all
            // become 3299.
            1001, 1028, 1029, 1035, 1037, 1063 -> ErrorData(
                1999,
                "error_unknown_local_io"
            )

            1005 -> ErrorData(
                1104,
                "error_temp_file_not_exist"
            )

            1006 -> ErrorData(
                1001,
                "error_insufficient_space"
            )

            1011 -> ErrorData(
                3100,
                "error_https_data"
            )

            1013 -> ErrorData(
                3002,
                "error_only_wifi"
            )

            1019 -> ErrorData(
                3000,
                "error_no_access_network_permission"
            )

            1022, 1041, 1042 -> ErrorData(
                3299,
                "error_unknown_network_connection"
            )

            1023, 1048 -> ErrorData(
                3200,
                "error_network_time_out"
            )

            1026, 1043, 1045, 1046, 1066 -> ErrorData(
                2999,
                "error_unknown_local_except_io"
            )

            1027 -> ErrorData(
                2003,
                "error_cur_bytes_not_equals_total_bytes"
            )

            1030 -> ErrorData(
                1102,
                "error_save_path_create_failed"
            )

            1031 -> ErrorData(
                1101,
                "error_illegal_save_path"
            )

            1034 -> ErrorData(
                2001,
                "error_md5_invalid"
            )

            1036 -> ErrorData(
                1103,
                "error_temp_file_create_failed"
            )

            1038 -> ErrorData(
                1105,
                "error_temp_file_to_target_file_failed"
            )

            1044 -> ErrorData(
                2002,
                "error_total_bytes_zero"
            )

            1047 -> ErrorData(
                4403,
                "error_http_403"
            )

            1049 -> ErrorData(
                3001,
                "error_network_not_available"
            )

            1050 -> ErrorData(
                1000,
                "error_no_storage_permission"
            )

            1052 -> ErrorData(
                1002,
                "error_get_available_space"
            )

            1053 -> ErrorData(
                1106,
                "error_target_dir_mkdir_failed"
            )

            1055 -> ErrorData(
                3210,
                "error_unknown_host"
            )

            1061 -> ErrorData(
                3220,
                "error_protocol"
            )

            1062 -> ErrorData(
                3003,
                "error_url_invalid"
            )

            1070 -> ErrorData(
                2000,
                "error_pre_check_file_length_failed"
            )

            else -> null
        }
        if (errorData != null) {
            return errorData
        }
        // 处理HTTP状态码异常
        if (baseException is com.ss.android.socialbase.downloader.e.c) {
            errorData = when (baseException.c()) {
                401 -> ErrorData(
                    4401, "error_http_401"
                )
                404 -> ErrorData(
                    4404, "error_http_404"
                )
                416 -> ErrorData(
                    4416, "error_http_416"
                )
                500 -> ErrorData(
                    4500, "error_http_500"
                )
                else -> ErrorData(
                    4999,
                    "error_unknown_http"
                )
            }
            // Every c subtype returns here, so the m.e.i check below never sees one.
            return errorData
        }
        // 处理网络异常
        if (com.ss.android.socialbase.downloader.m.e.i(baseException)) {
            return ErrorData(
                3999,
                "error_unknown_network"
            )
        }
        return ErrorData(9999, "error_unknown")
    }

    /**
     * Returns the absolute path of the external files subdirectory named download. Gives null when
     * context is null or getExternalFilesDir returns null, as it does when shared storage is
     * unavailable. A mkdir failure is only logged, and the path is still returned.
     */
    fun getDownloadDir(context: Context?): String? {
        if (context == null) return null
        val dir = context.getExternalFilesDir("download") ?: return null
        if (!dir.exists()) {
            try {
                dir.mkdir()
            } catch (e: Exception) {
                Timber.tag("Download_Module").e(e)
            }
        }
        return dir.absolutePath
    }

    /**
     * Returns a(url, filePath) directly, the same call download and getTaskId use to get an id,
     * without resolving the directory.
     */
    fun startDownload(ctx: Context, url: String, filePath: String): Int{
        return g_2.a(ctx).a(url, filePath)
    }

    /**
     * Picks the explicit filePath first, then getDownloadDir, then an empty string, so the result
     * is never null. A null context gives an empty string even when filePath is set.
     */
    fun resolveDownloadDir(context: Context?, filePath: String?): String {
        if (context == null) return ""
        if (filePath?.isNotEmpty() == true) {
            return filePath
        }
        val downloadDir = getDownloadDir(context)
        if (downloadDir?.isNotEmpty() == true) {
            return downloadDir
        }
        return ""
    }

    /**
     * Uses the same status table as queryDownloadInfo but returns unknown t() codes unchanged; for
     * example, a t() of 1 comes back as 1. The url field is V(), the value the listener stores as
     * currentUrl.
     */
    fun toDownloadData(info: c): DownloadData {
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
        // Sends gsdk_download_status_all with status in the category object and url plus the
        // unique id in extra. DownloadListenerImpl passes 0 on success and 1 on failure. Error
        // fields are written only for status 1, and JSONObject.put with a null value leaves that
        // key out. A missing IMainInternalService means nothing is sent.
        val category = JSONObject()
        category.put("status", status)

        val extra = JSONObject()
        extra.put("url", url)
        extra.put("sdk_open_id", GameSdkConfig.getUniqueId())
        if (status == 1) {
            extra.put("error_code", errorCode)
            extra.put("error_msg", errorMsg)
        }

        val params = JSONObject()
        params.put("extra", extra)

        val moduleService = ModuleManager.getService(IMainInternalService::class.java)
        moduleService?.monitorEvent("gsdk_download_status_all", category, null, params)
    }

    /**
     * Holds what download was given, so resumeDownload can call start again with the same config
     * and listener.
     */
    data class DownloadTask(
        val configInfo: DownloadConfig,
        val callback: IDownloadListener?
    )

    data class ErrorData(val errorCode: Int?, val errorMsg: String?)
    /**
     * Adapts the engine's listener base class to IDownloadListener. A single DownloadStatusInfo
     * per instance is reused for every callback, so a listener that keeps the object sees it
     * change on later events. Each override calls super first, except a(entity, e), which logs
     * before calling super. Statuses passed on are 1 from c and d, 4 from e, 5 from g, 2 from f
     * and 3 from a.
     */
    class DownloadListenerImpl(private var callback: IDownloadListener?) :
        com.ss.android.socialbase.downloader.d.c() {
        private val info = DownloadStatusInfo()
        override fun c(entity: c) {
            super.c(entity)
            fillStatusInfo(info, 1, entity)
            callback?.onStart(info)
        }

        override fun d(entity: c) {
            super.d(entity)
            // Only progress fields are updated here, so url, filePath and fileName keep whatever c
            // last wrote on this instance.
            info.status = 1
            info.currentUrl = entity.V()
            info.downloadedSize = entity.av()
            info.totalSize = entity.ax()
            if (entity.ax() != 0L) {
                info.progress = (entity.av()
                    .toDouble() / entity.ax()).toFloat()
            }
            callback?.onProgress(info)
        }

        override fun e(downloadInfo: c?) {
            super.e(downloadInfo)
            // With a null downloadInfo, only the status and error fields change, and the listener
            // sees the previous url and sizes.
            fillStatusInfo(info, 4, downloadInfo)
            callback?.onPause(info)
        }

        override fun g(downloadInfo: c?) {
            super.g(downloadInfo)
            fillStatusInfo(info, 5, downloadInfo)
            callback?.onDelete(info)
        }

        override fun f(entity: c) {
            super.f(entity)
            Timber.tag("DownloadHelper").i(
                "DownloadListenerImpl onSucceed, url = " + entity.l() + ", " +
                        "curBytes = " + entity.av() + ", " +
                        "totalBytes = " + entity.ax()
            )
            fillStatusInfo(info, 2, entity)
            // Progress is forced to 1 after fillStatusInfo, which covers a zero total where the
            // ratio is skipped.
            info.progress = 1f
            callback?.onSuccess(info)
            val key = entity.V()
            // The event url is V(), while the log line above prints l().
            reportStatus(0, key)
        }

        override fun a(entity: c, e: com.ss.android.socialbase.downloader.e.a) {
            Timber.tag("DownloadHelper").e(
                "DownloadListenerImpl onFailed, url = " + entity.l() + ", " +
                        "errorCode = " + e.a() + ", " +
                        "errorMsg = " + e.b() + ", " +
                        "curBytes = " + entity.av() + ", " +
                        "totalBytes = " + entity.ax()
            )
            super.a(entity, e)
            val key = entity.V()
            // The event carries the raw a() and b() values; the listener gets the translated code
            // in errorCode and the raw values in extraErrorCode and extraErrorMsg.
            reportStatus(
                1,
                key, e.a(), e.b()
            )
            val errorData = toErrorData(e)
            fillStatusInfo(
                info, 3, entity, errorData.errorCode, errorData.errorMsg,
                e.a(), e.b()
            )
            callback?.onFailed(info)
        }
    }
}
