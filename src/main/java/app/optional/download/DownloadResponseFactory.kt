/*
 * Builds a streaming HTTP download connection for the downloader. The URL is split into a base and
 * a path, and a header list is assembled from the User-Agent, the caller's headers and an identity
 * encoding. A network service created for the base URL then issues the request. A response with a
 * stream body is wrapped in an anonymous adapter whose methods read the response code and headers,
 * hand out the body stream, change the throttle on the live call, and cancel or close it. An empty
 * URL, a missing service, a thrown execute, a null response or a non-stream body yields null.
 */
package app.optional.download

import android.text.TextUtils

import com.bytedance.common.utility.reflect.Reflect
import com.bytedance.ttnet.INetworkApi
import com.bytedance.ttnet.http.RequestContext
import com.ss.android.socialbase.downloader.i.g_2
import com.ss.android.socialbase.downloader.i.h

import app.base.NetHeader
import app.base.NetResponse
import app.base.ServiceCreator
import app.base.StreamBody
import app.base.StringHelper
import app.base.UrlParser
import app.base.UserAgentUtils

import java.io.InputStream

class DownloadResponseFactory : h {
    override fun a(
        timeoutMillis: Int,
        url: String?,
        headers: List<com.ss.android.socialbase.downloader.g.e?>?
    ): g_2? {
        if (StringHelper.isEmpty(url)) {
            return null
        }
        val netHeaders = ArrayList<NetHeader>()
        var userAgent = UserAgentUtils.getUserAgent()
        if (TextUtils.isEmpty(userAgent)) {
            userAgent += "User-Agent"
        }
        netHeaders.add(NetHeader("User-Agent", userAgent))
        var speedLimit: Long = 0
        if (headers != null) {
            headers.iterator().forEach {

                // The throttle arrives as an ordinary header named extra_throttle_net_speed. Its
                // value is read into speedLimit and is still sent as a header too. A null entry
                // throws here, and a non-numeric value throws from toLong, because nothing in this
                // method catches it.
                if ("extra_throttle_net_speed" == it!!.a() && it.b() != null) {
                    speedLimit = it.b().toLong()
                }
                netHeaders.add(NetHeader(it.a(), it.b()))
            }
        }

        // identity asks the server for no content coding, so the stream bytes are the stored
        // bytes.
        netHeaders.add(NetHeader("Accept-Encoding", "identity"))
        val params = LinkedHashMap<String, String?>()
        // params is handed to the parser and then sent as the request's query map along with path.
        val (baseUrl, path) = UrlParser.parseUrl(url, params)
        // A null service makes the whole method return null through the safe call below.
        // speedLimit stays 0 when no throttle header was given.
        val service = ServiceCreator.createService(baseUrl, INetworkApi::class.java) as INetworkApi?

        return service?.downloadFile(
            false,
            timeoutMillis,
            path,
            params,
            netHeaders,
            RequestContext().also { it.throttle_net_speed = speedLimit})?.let { call ->
                var response: NetResponse?
                try{
                    response = call.execute()
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
                if (response == null) {
                    return null
                }
                // Only streaming bodies can be returned; any other body type cancels the call and
                // gives null.
                val body = response.body() as? StreamBody ?: run {
                    call.cancel()
                    return null
                }

                val inputStream = body.`in`()

                object : com.ss.android.socialbase.downloader.i.a() {
                    override fun a(speedLimit: Long) {
                        // The call implementation exposes the throttle setter only by reflection
                        Reflect.on(call).call("setThrottleNetSpeed", arrayOf<Class<*>>(Long::class.java), speedLimit)
                    }

                    public override fun b_(): InputStream {
                        return inputStream
                    }

                    override fun a(name: String): String? {
                        return findHeaderValue(response!!.headers(), name)
                    }

                    override fun a(): Int {
                        return response!!.code()
                    }

                    // Only cancels the call; the stream stays open.
                    override fun b() {
                        try {
                            call.cancel()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }

                    // Cancels only if not already cancelled, then closes the stream. Each step has
                    // its own guard, so a failure in the first still lets the second run.
                    override fun d() {
                        try {
                            if (!call.isCanceled()) {
                                call.cancel()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        try {
                            inputStream?.close()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }
    }

    /**
     * Returns the value of the first name match, ignoring case, so "content-length" finds a
     * "Content-Length" entry. A null list, an empty name or no match gives null.
     */
    private fun findHeaderValue(headers: List<NetHeader>?, name: String?): String? {
        if (headers != null) {
            if (!TextUtils.isEmpty(name)) {
                for (namedValue in headers) {
                    if (name.equals(namedValue.name, true) ) {
                        return namedValue.value
                    }
                }
            }
        }
        return null
    }

}
