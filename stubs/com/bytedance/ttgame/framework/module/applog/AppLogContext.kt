// Stand-in for the game SDK host's app-log context: holds the device id the host's log service
// was given by its server.
package com.bytedance.ttgame.framework.module.applog

class AppLogContext private constructor() {
    @Volatile
    var serverDeviceId: String = ""

    companion object {
        private val instance = AppLogContext()

        @JvmStatic
        fun getInstance(): AppLogContext = instance
    }
}
