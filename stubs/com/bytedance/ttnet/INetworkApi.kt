// Stand-in for the network library: its download API, served by a plain HTTP GET over
// java.net.HttpURLConnection, with a response body that can be throttled while it is read.
package com.bytedance.ttnet

import app.base.NetHeader
import app.base.NetResponse
import app.base.StreamBody
import com.bytedance.ttnet.http.RequestContext
import java.io.ByteArrayInputStream
import java.io.FilterInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

interface INetworkApi {
    fun downloadFile(
        useCaches: Boolean,
        timeoutMillis: Int,
        path: String,
        query: Map<String, String?>,
        headers: List<NetHeader>,
        requestContext: RequestContext
    ): HttpCall
}

/** The API for one base url (scheme://host[:port]). */
class HttpNetworkApi(private val baseUrl: String) : INetworkApi {
    override fun downloadFile(
        useCaches: Boolean,
        timeoutMillis: Int,
        path: String,
        query: Map<String, String?>,
        headers: List<NetHeader>,
        requestContext: RequestContext
    ): HttpCall {
        val queryString = query.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
        }
        val url = baseUrl + path + if (queryString.isEmpty()) "" else "?$queryString"
        return HttpCall(URL(url), useCaches, timeoutMillis, headers, requestContext.throttle_net_speed)
    }
}

class HttpCall(
    private val url: URL,
    private val useCaches: Boolean,
    private val timeoutMillis: Int,
    private val headers: List<NetHeader>,
    @Volatile private var throttleNetSpeed: Long
) {
    @Volatile
    private var canceled = false

    @Volatile
    private var connection: HttpURLConnection? = null

    /** Sends the request and returns once the status and headers are in; the body streams. */
    fun execute(): NetResponse? {
        val conn = url.openConnection() as HttpURLConnection
        connection = conn
        conn.useCaches = useCaches
        conn.connectTimeout = timeoutMillis
        conn.readTimeout = timeoutMillis
        headers.forEach { conn.addRequestProperty(it.name, it.value) }
        val code = conn.responseCode
        val responseHeaders = conn.headerFields.flatMap { (name, values) ->
            if (name == null) emptyList() else values.map { NetHeader(name, it) }
        }
        val body = if (code >= 400) conn.errorStream ?: ByteArrayInputStream(ByteArray(0)) else conn.inputStream
        return NetResponse(code, responseHeaders, StreamBody(ThrottledStream(body)))
    }

    fun cancel() {
        canceled = true
        connection?.disconnect()
    }

    fun isCanceled(): Boolean = canceled

    /** Takes effect on the next read of a body already streaming. */
    fun setThrottleNetSpeed(bytesPerSecond: Long) {
        throttleNetSpeed = bytesPerSecond
    }

    private inner class ThrottledStream(input: InputStream) : FilterInputStream(input) {
        private var limit = 0L
        private var since = 0L
        private var bytes = 0L

        override fun read(b: ByteArray, off: Int, len: Int): Int {
            val current = throttleNetSpeed
            if (current != limit) {
                // A new limit is measured from now on.
                limit = current
                since = System.nanoTime()
                bytes = 0
            }
            val n = super.read(b, off, if (limit > 0) minOf(len.toLong(), limit).toInt() else len)
            if (n > 0 && limit > 0) {
                bytes += n
                val aheadNanos = bytes * 1_000_000_000 / limit - (System.nanoTime() - since)
                if (aheadNanos > 0) Thread.sleep(aheadNanos / 1_000_000, (aheadNanos % 1_000_000).toInt())
            }
            return n
        }
    }
}
