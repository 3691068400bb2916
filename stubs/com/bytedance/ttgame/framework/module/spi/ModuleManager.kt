// Stand-in for the game SDK host's service registry: the host registers each module's service
// under its interface, and modules look each other up here.
package com.bytedance.ttgame.framework.module.spi

import java.util.concurrent.ConcurrentHashMap

object ModuleManager {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerService(clazz: Class<T>, service: T) {
        services[clazz] = service
    }

    fun <T> getService(clazz: Class<T>): T? = clazz.cast(services[clazz])
}
