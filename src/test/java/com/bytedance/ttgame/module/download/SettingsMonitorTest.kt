/*
 * Checks how remote settings served at the TestServer's /settings path drive the task limit and
 * the downloader's settings, and what reaches the host's monitor. That includes one
 * end-of-download status event per task, and downloader events stamped with the app id, package,
 * device id and monitor domains. A MonitorRecorder is registered as the host's monitor so tests
 * can read the events back. i18nFlavor is global, so it is reset after each test.
 */
package com.bytedance.ttgame.module.download

import android.os.Looper
import app.optional.download.DownloadSettingKeys
import com.bytedance.news.common.settings.IndividualManager
import com.bytedance.ttgame.framework.module.applog.AppLogContext
import com.bytedance.ttgame.framework.module.util.i18nFlavor
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsMonitorTest {
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()
    private val monitor = MonitorRecorder()
    private val key = DownloadSettingKeys.getTaskCountMaxKey()

    @After
    fun stop() {
        server.close()
        // i18nFlavor is a shared top-level var; resetting it keeps one test's flavor from leaking
        // into the next.
        i18nFlavor = false
    }

    private fun download(service: DownloadService, path: String, event: String = "success") {
        Recorder().also { service.startDownload(DownloadConfig(context, server.url(path)), it) }.await(event)
    }

    /** Waits for the nth settings request, then lets the main thread run what it posted. */
    private fun settingsServed(n: Int) {
        waitFor { server.requests.count { it.startsWith("/settings") } == n }
        // Gives the response time to be parsed and handled before the looper is idled.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun remoteSettingsSetTheLimitAndTheDownloadersSettings() {
        // Sets the limit to 3 and turns monitor_download_io off, so no download_io event should
        // appear.
        server.files["/settings"] = """{"gsdk_download_config": {"$key": 3, "monitor_download_io": 0}}""".toByteArray()
        server.files["/files/s.bin"] = ByteArray(1000)
        val service = startModule(server, monitor)
        // Settings apply asynchronously, so this polls until the limit leaves its default.
        waitFor { service.getDownlodingTaskCountMax() == 3 }
        download(service, "/files/s.bin")
        // download_connect events carry setting_tag GSDK.
        assertEquals("GSDK", monitor.last("download_connect").third!!.getString("setting_tag"))
        assertFalse(monitor.events.any { it.first == "download_io" })
    }

    @Test
    fun failedSettingsLeaveTheLimitAndUnregister() {
        // The first request fails because the body is not JSON.
        server.files["/settings"] = "not json".toByteArray()
        val service = startModule(server, monitor)
        settingsServed(1)
        server.files["/settings"] = """{"gsdk_download_config": {"$key": 3}}""".toByteArray()
        // A forced update fetches valid settings, yet the limit stays at 5: after the failure,
        // later settings are not applied.
        IndividualManager.obtainManager(DownloadService.SETTINGS_ID).updateSettings(true)
        settingsServed(2)
        assertEquals(5, service.getDownlodingTaskCountMax())
    }

    @Test
    fun eachDownloadsEndIsReportedToTheHost() {
        server.files["/files/ok.bin"] = ByteArray(1000)
        val service = startModule(server, monitor)
        download(service, "/files/ok.bin")
        val (_, success, successExtra) = monitor.last("gsdk_download_status_all")
        // In the category object, status 0 marks success and 1 marks failure.
        assertEquals(0, success!!.getInt("status"))
        assertEquals(server.url("/files/ok.bin"), successExtra!!.getJSONObject("extra").getString("url"))
        download(service, "/files/missing.bin", "failed")
        val (_, failure, failureExtra) = monitor.last("gsdk_download_status_all")
        assertEquals(1, failure!!.getInt("status"))
        // A 404 puts error_code 1004 and the message "http status 404" in extra.
        assertEquals(listOf(1004, "http status 404"), failureExtra!!.getJSONObject("extra").let { listOf(it.getInt("error_code"), it.getString("error_msg")) })
    }

    @Test
    fun downloaderEventsReachTheHostStampedWithTheApp() {
        server.files["/files/e.bin"] = ByteArray(1000)
        val service = startModule(server, monitor)
        // Read back as device_id in each event.
        AppLogContext.getInstance().serverDeviceId = "42"
        // Each row holds the i18n flavor, the America flag and the expected monitor_domains; the
        // non-i18n row expects none.
        for ((flavor, america, domains) in listOf(Triple(false, false, null), Triple(true, true, "[\"mon.isnssdk.com\"]"), Triple(true, false, "[\"mon.byteoversea.com\"]"))) {
            i18nFlavor = flavor
            I18nUtils.america = america
            // Deleting first makes each round a fresh download, so download_connect is emitted
            // again.
            download(service, "/files/e.bin".also { service.deleteDownload(server.url(it)) })
            val event = monitor.last("download_connect").third!!
            assertEquals(listOf("1234", context.packageName, "GSDK", "42", server.url("/files/e.bin")),
                listOf("app_id", "package_name", "sdk_name", "device_id", "url").map { event.getString(it) })
            // The app's version code reads as 0 in this environment.
            assertEquals(0L, event.getLong("version_code"))
            assertEquals(domains, event.optJSONArray("monitor_domains")?.toString())
        }
    }
}
