package app.base

import com.bytedance.ttnet.HttpNetworkApi
import com.bytedance.ttnet.INetworkApi

/**
 * Only INetworkApi is served; each call builds a new HttpNetworkApi.
 */
object ServiceCreator {
    /**
     * The network library's service of the given type for baseUrl; null for a type it does not serve.
     */
    fun createService(baseUrl: String, clazz: Class<*>): Any? =
        if (clazz == INetworkApi::class.java) HttpNetworkApi(baseUrl) else null
}
