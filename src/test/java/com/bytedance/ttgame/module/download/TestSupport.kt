package com.bytedance.ttgame.module.download

import android.os.Looper
import app.base.SubModuleContext
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * An HTTP server on 127.0.0.1: serves [files] with Range support, [statuses] as bare statuses,
 * and by path prefix: /norange/ ignores Range, /slow/ waits before the body, /stall/ stops after
 * half the body, /cut/ drops the connection after half a chunked body.
 */
class TestServer : AutoCloseable {
    val files = ConcurrentHashMap<String, ByteArray>()
    val statuses = ConcurrentHashMap<String, Int>()
    /** Each request as "path range". */
    val requests = CopyOnWriteArrayList<String>()
    /** How many of the next requests get their connection closed unanswered. */
    val drops = AtomicInteger()
    /**
     * Port 0 takes a free port; url() reads the one actually bound.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        // A cached pool, so a stalled or sleeping handler does not hold up other requests.
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val range = exchange.requestHeaders.getFirst("Range")
        requests.add("$path $range")
        // getAndDecrement keeps going below zero, so only a positive count drops a request; the
        // throw leaves the exchange unanswered.
        if (drops.getAndDecrement() > 0) throw IllegalStateException("dropped")
        val body = files[path]
        if (body == null) {
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(statuses[path] ?: 404, -1)
            return exchange.close()
        }
        // Only the open form "bytes=N-" is parsed, as sent on resume.
        val from = if (range == null || path.startsWith("/norange/")) 0 else range.substringAfter('=').trimEnd('-').toInt()
        val part = body.copyOfRange(from, body.size)
        // A length of 0 makes the response chunked, so /cut/ announces no size.
        exchange.sendResponseHeaders(if (from > 0) 206 else 200, if (path.startsWith("/cut/")) 0 else part.size.toLong())
        val out = exchange.responseBody
        // The headers have already gone out, so the 500 ms wait falls before the body.
        if (path.startsWith("/slow/")) Thread.sleep(500)
        if (path.startsWith("/stall/") || path.startsWith("/cut/")) {
            out.write(part, 0, part.size / 2)
            out.flush()
            if (path.startsWith("/cut/")) throw IllegalStateException("cut")
            // Holds the connection open with no further data.
            Thread.sleep(30_000)
        }
        out.write(part)
        exchange.close()
    }

    override fun close() = server.stop(0)
}

/** Records a listener's events, telling onEvent of each; info is the last one's. */
class Recorder(private val onEvent: (String) -> Unit = {}) : IDownloadListener {
    val events = CopyOnWriteArrayList<String>()
    // Volatile because it is written on callback threads and read on the test thread.
    @Volatile var info: DownloadStatusInfo? = null

    private fun record(event: String, info: DownloadStatusInfo) {
        // info is set before the event is added, so await finds info set once it sees the event.
        this.info = info
        events.add(event)
        onEvent(event)
    }

    override fun onStart(info: DownloadStatusInfo) = record("start", info)
    override fun onProgress(info: DownloadStatusInfo) = record("progress", info)
    override fun onPause(info: DownloadStatusInfo) = record("pause", info)
    override fun onDelete(info: DownloadStatusInfo) = record("delete", info)
    override fun onSuccess(info: DownloadStatusInfo) = record("success", info)
    override fun onFailed(info: DownloadStatusInfo) = record("failed", info)

    fun await(event: String): DownloadStatusInfo {
        waitFor { event in events }
        // This is the latest event's info, which may come from a later event than the one awaited.
        return info!!
    }
}

/** The host's monitor, recording each event's name, category and extra. */
class MonitorRecorder : IMainInternalService {
    val events = CopyOnWriteArrayList<Triple<String, JSONObject?, JSONObject?>>()

    override fun monitorEvent(event: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        // metric is not kept; the tests read only category and extra.
        events.add(Triple(event, category, extra))
    }

    /**
     * Throws if no event of that name has been recorded.
     */
    fun last(event: String) = events.last { it.first == event }
}

/** Waits up to 30 s for the condition, letting the main thread run what was posted to it. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        // Lets callbacks posted to Robolectric's main looper run; they do not run otherwise.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Does the SDK host's part: registers the services and inits the module as the host does. */
fun startModule(server: TestServer, monitor: IMainInternalService = MonitorRecorder()): DownloadService {
    val context = RuntimeEnvironment.getApplication()
    val service = DownloadService()
    ModuleManager.registerService(IDownloadService::class.java, service)
    ModuleManager.registerService(IMainInternalService::class.java, monitor)
    // The module fetches settings from this server's /settings, so a test must set that reply
    // before calling startModule.
    Lifecycle().onInit(SubModuleContext(context, SdkConfig("1234", context.packageName, server.url("/settings"))))
    return service
}
