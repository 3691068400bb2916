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
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    private val server = TestServer()
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.close()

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
        assertEquals(listOf("start", "progress"), recorder.events.take(2))
        assertEquals(1f, info.progress)
        assertEquals(100_000L, info.totalSize)
    }
}
