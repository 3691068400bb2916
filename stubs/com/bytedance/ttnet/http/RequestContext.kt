// Stand-in for the network library's per-request options.
package com.bytedance.ttnet.http

class RequestContext {
    /** Bytes a second the response body is read at, at most; 0 or less reads it unthrottled. */
    @JvmField
    var throttle_net_speed: Long = 0
}
