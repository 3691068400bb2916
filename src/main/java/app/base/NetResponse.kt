package app.base

import java.io.InputStream

class NetHeader(val name: String?, val value: String?)

class StreamBody(private val stream: InputStream) {
    /**
     * Backticks because in is a Kotlin keyword; each call returns the same stream.
     */
    fun `in`(): InputStream = stream
}

/**
 * A response of the network library: status, headers and a body that streams.
 */
class NetResponse(private val status: Int, private val headerList: List<NetHeader>, private val body: StreamBody?) {
    fun code(): Int = status

    fun headers(): List<NetHeader> = headerList

    /**
     * Null when the response carries no body.
     */
    fun body(): StreamBody? = body
}
