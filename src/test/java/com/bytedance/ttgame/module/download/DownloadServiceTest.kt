/*
 * Exercises the service against a local TestServer: a full download, pause and resume, delete,
 * queries, speed limits, the cap on running tasks, and the task handle from obtainDownloadTask.
 * Most tests throttle to 8192 bytes a second. At that rate a 64 KiB file takes about eight
 * seconds, which leaves time to pause or delete mid-transfer. Each test starts its own module and
 * server, and the server is closed after the test.
 */
package com.bytedance.ttgame.module.download

import com.bytedance.ttgame.module.download.api.DownloadConfig
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.close()

    /**
     * Random bytes, so a byte-for-byte comparison proves the file came from this path.
     */
    private fun serve(path: String, size: Int): ByteArray = Random.nextBytes(size).also { server.files[path] = it }

    @Test
    fun downloadsAFile() {
        val body = serve("/files/a.bin", 100_000)
        val service = startModule(server)
        val recorder = Recorder()
        val dir = File(context.cacheDir, "dl").path
        service.startDownload(DownloadConfig(context, server.url("/files/a.bin"), filePath = dir), recorder)
        val info = recorder.await("success")
        assertArrayEquals(body, File(dir, "a.bin").readBytes())
        // start must come first, with progress right after it.
        assertEquals(listOf("start", "progress"), recorder.events.take(2))
        // On success, progress is 1 and totalSize equals the served size.
        assertEquals(1f, info.progress)
        assertEquals(100_000L, info.totalSize)
    }

    @Test
    fun pausesAndResumesFromTheBytesSoFarOrFromTheStartOn200() {
        val service = startModule(server)
        // /files/ honours Range; /norange/ answers 200 with the whole body, so a resume there must
        // start again from zero.
        for (path in listOf("/files/p.bin", "/norange/p.bin")) {
            val body = serve(path, 64 * 1024)
            val config = DownloadConfig(context, server.url(path), throttleNetSpeed = 8192)
            val recorder = Recorder()
            service.startDownload(config, recorder)
            recorder.await("progress")
            service.pauseDownload(config.url)
            val paused = recorder.await("pause").downloadedSize
            // The pause landed strictly between 0 and the full size, that is, mid-transfer.
            assertTrue(paused in 1 until body.size)
            // Status 4 means paused in DownloadStatusInfo.
            assertEquals(4, service.obtainDownloadTask(config)!!.queryDownloadInfo()!!.status)
            // Lifting the limit before resuming keeps the second half quick.
            service.setThrottleNetSpeed(config.url, 0)
            service.resumeDownload(config.url)
            recorder.await("success")
            assertArrayEquals(body, File(recorder.info!!.filePath, "p.bin").readBytes())
            // The resume asked for the rest from the paused offset; for example, after 24576 bytes
            // the request is "bytes=24576-".
            assertEquals("$path bytes=$paused-", server.requests.last())
        }
    }

    @Test
    fun deleteStopsTheDownloadAndRemovesItsFile() {
        serve("/files/d.bin", 64 * 1024)
        val service = startModule(server)
        val url = server.url("/files/d.bin")
        val recorder = Recorder()
        service.startDownload(DownloadConfig(context, url, throttleNetSpeed = 8192), recorder)
        val info = recorder.await("progress")
        service.deleteDownload(url)
        recorder.await("delete")
        // The task's directory is left empty.
        assertEquals(emptyList<String>(), File(info.filePath!!).list()!!.toList())
        // The task is either gone or reports 5, deleted.
        assertTrue(service.queryDownloadInfo(url).let { it == null || it.status == 5 })
    }

    @Test
    fun queriesMapTheDownloadersState() {
        serve("/files/q.bin", 5000)
        val service = startModule(server)
        val config = DownloadConfig(context, server.url("/files/q.bin"), taskKey = "q")
        Recorder().also { service.startDownload(config, it) }.await("success")
        val data = service.queryDownloadInfo("q")!!
        // Queried by taskKey rather than URL; status 2 means succeeded.
        assertEquals(listOf(2, "q.bin", 5000L, 5000L), listOf(data.status, data.fileName, data.downloadedSize, data.totalSize))
        val info = service.obtainDownloadTask(config)!!.queryDownloadInfo()!!
        assertEquals(listOf(2, 5000L, 1f), listOf(info.status, info.totalSize, info.progress))
    }

    @Test
    fun speedLimitsSlowTheBody() {
        serve("/files/t.bin", 16 * 1024)
        serve("/slow/t.bin", 16 * 1024)
        val service = startModule(server)
        val recorder = Recorder()
        var started = System.currentTimeMillis()
        service.startDownload(DownloadConfig(context, server.url("/files/t.bin"), throttleNetSpeed = 8192), recorder)
        recorder.await("success")
        // 16384 bytes at 8192 bytes a second needs at least 2 s; the 1.5 s threshold leaves some
        // slack.
        assertTrue(System.currentTimeMillis() - started >= 1500)

        val url = server.url("/slow/t.bin")
        val running = Recorder()
        started = System.currentTimeMillis()
        service.startDownload(DownloadConfig(context, url), running)
        // /slow/ waits 500 ms before sending the body, so the limit set next applies to a transfer
        // that is already running.
        waitFor { server.requests.any { it.startsWith("/slow/") } }
        service.setThrottleNetSpeed(url, 8192)
        running.await("success")
        assertTrue(System.currentTimeMillis() - started >= 1500)
    }

    @Test
    fun taskCountMaxIsClampedAndCapsRunningDownloads() {
        val service = startModule(server)
        // The value is clamped: 0 reads back as 1, and 50 reads back as 20.
        service.setDownlodingTaskCountMax(0)
        assertEquals(1, service.getDownlodingTaskCountMax())
        service.setDownlodingTaskCountMax(50)
        assertEquals(20, service.getDownlodingTaskCountMax())
        for (max in listOf(2, 4)) {
            service.setDownlodingTaskCountMax(max)
            val running = AtomicInteger()
            val most = AtomicInteger()
            // Six throttled 4 KiB tasks take about half a second each, so they overlap and reach
            // the cap.
            val recorders = List(6) { i ->
                serve("/files/c$max-$i.bin", 4096)
                Recorder {
                    // most keeps the peak number of tasks started and not yet succeeded.
                    if (it == "start") most.accumulateAndGet(running.incrementAndGet(), ::maxOf)
                    if (it == "success") running.decrementAndGet()
                }.also { service.startDownload(DownloadConfig(context, server.url("/files/c$max-$i.bin"), throttleNetSpeed = 8192), it) }
            }
            waitFor { recorders.all { "success" in it.events } }
            // The peak equals the cap exactly: it never goes above it, and it is reached.
            assertEquals(max, most.get())
        }
    }

    @Test
    fun obtainDownloadTaskGivesOneTaskPerIdThatDoesEachJob() {
        serve("/files/o.bin", 64 * 1024)
        val service = startModule(server)
        val url = server.url("/files/o.bin")
        // An empty url yields no task.
        assertEquals(null, service.obtainDownloadTask(DownloadConfig(context, "")))
        val task = service.obtainDownloadTask(DownloadConfig(context, url, fileName = "first.bin"))!!
        // A second config with the same url and directory yields the very same task object.
        assertTrue(task === service.obtainDownloadTask(DownloadConfig(context, url, fileName = "o.bin", throttleNetSpeed = 8192)))
        val recorder = Recorder()
        task.subscribe(recorder)
        task.start()
        val info = recorder.await("progress")
        // The task's file name is o.bin, not the first config's first.bin.
        assertEquals("o.bin", info.fileName)
        task.pause()
        recorder.await("pause")
        assertEquals(4, task.queryDownloadInfo()!!.status)
        // delete(true) removes the file along with the task.
        task.delete(true)
        recorder.await("delete")
        assertEquals(5, task.queryDownloadInfo()!!.status)
        assertTrue(File(info.filePath!!).list()!!.isEmpty())
        // After unSubscribe the task still runs to status 2, but the recorder hears nothing more.
        task.unSubscribe()
        val heard = recorder.events.size
        task.setThrottleNetSpeed(0)
        task.start()
        waitFor { task.queryDownloadInfo()!!.status == 2 }
        assertEquals(heard, recorder.events.size)
    }
}
