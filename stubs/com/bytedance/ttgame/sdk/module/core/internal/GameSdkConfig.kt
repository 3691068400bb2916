// Stand-in for the game SDK host's core configuration: the open id the host gives this install.
package com.bytedance.ttgame.sdk.module.core.internal

object GameSdkConfig {
    @Volatile
    var openId: String? = null

    fun getUniqueId(): String? = openId
}
