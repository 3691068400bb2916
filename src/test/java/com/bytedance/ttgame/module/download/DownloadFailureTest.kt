/*
 * Checks the error codes that failed downloads report for HTTP statuses, network faults, file
 * checks and config options, each against a local TestServer. Each test gets a fresh server and
 * module. download starts a task, waits for the named listener event and returns that event's
 * info.
 */
package com.bytedance.ttgame.module.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DownloadFailureTest {
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Property initializers run in order, so the server exists before startModule uses its URL.
     */
    private val service = startModule(server)

    @After
    fun stop() = server.close()

    private fun download(config: DownloadConfig, event: String = "failed"): DownloadStatusInfo =
        Recorder().also { service.startDownload(config, it) }.await(event)

    private fun failure(url: String) = download(DownloadConfig(context, url)).errorCode

    @Test
    fun httpStatusesMapToTheirCodes() {
        // Each HTTP status paired with the errorCode it should produce.
        val codes = mapOf(404 to 4404, 401 to 4401, 416 to 4416, 500 to 4500, 403 to 4403, 418 to 4999)
        for ((status, code) in codes) {
            server.statuses["/status/$status.bin"] = status
            val info = download(DownloadConfig(context, server.url("/status/$status.bin")))
            // extraErrorCode is 1047 for 403 and 1004 for every other status here, and
            // extraErrorMsg carries the raw status.
            assertEquals(listOf(code, if (status == 403) 1047 else 1004), listOf(info.errorCode, info.extraErrorCode))
            assertEquals("http status $status", info.extraErrorMsg)
        }
    }

    @Test
    fun networkFailuresMapToNetworkCodes() {
        server.files["/stall/f.bin"] = ByteArray(1000)
        server.files["/cut/f.bin"] = ByteArray(100_000)
        // Binds an ephemeral port and then closes it, leaving a port that refuses connections.
        val closedPort = ServerSocket(0).use { it.localPort }
        // A .invalid host never resolves, so this lookup failure expects 3210.
        assertEquals(3210, failure("http://nonexistent.invalid/f.bin"))
        assertEquals(3299, failure("http://127.0.0.1:$closedPort/f.bin"))
        // /stall/ sends half the body and then hangs, which expects 3200; /cut/ drops the
        // connection mid-body, which expects 3999.
        assertEquals(3200, failure(server.url("/stall/f.bin")))
        assertEquals(3999, failure(server.url("/cut/f.bin")))
    }

    @Test
    fun fileChecksFailWithTheirCodes() {
        server.files["/files/m.bin"] = ByteArray(1000)
        // The md5 check fails with 2001 and leaves no file behind.
        val md5 = download(DownloadConfig(context, server.url("/files/m.bin"), md5Value = "0".repeat(32)))
        assertEquals(2001, md5.errorCode)
        assertFalse(File(md5.filePath, "m.bin").exists())
        val url = server.url("/files/m.bin")
        // expectFileLength 999 against a 1000-byte body, with preCheckFileLength set, fails with
        // 2000; the taskKey keeps this task apart from the first one.
        assertEquals(2000, download(DownloadConfig(context, url, taskKey = "l", expectFileLength = 999, preCheckFileLength = true)).errorCode)
    }

    @Test
    fun optionsTakeEffect() {
        server.files["/files/w.bin"] = ByteArray(1000)
        // onlyWifi = true expects 3002 in this environment.
        assertEquals(3002, download(DownloadConfig(context, server.url("/files/w.bin"), onlyWifi = true)).errorCode)

        val backup = server.url("/files/w.bin")
        val urls = listOf(server.url("/missing/w.bin"), backup)
        // The first URL gets a 404, so the task moves on to the backup in urlList and reports it
        // as currentUrl.
        assertEquals(backup, download(DownloadConfig(context, urls[0], taskKey = "b", urlList = urls), "success").currentUrl)

        // The next two requests are closed unanswered, yet the download still succeeds, so it must
        // be retried.
        server.drops.set(2)
        download(DownloadConfig(context, backup, taskKey = "r"), "success")

        // An empty URL fails with 3003.
        assertEquals(3003, failure(""))
    }
}
