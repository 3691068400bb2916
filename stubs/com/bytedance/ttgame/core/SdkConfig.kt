// Stand-in for the game SDK host's configuration (the host is not part of this module): the
// values the host gives each module.
package com.bytedance.ttgame.core

class SdkConfig(
    val appId: String,
    val packageName: String,
    /** Where the settings library fetches the app settings (JSON) from. */
    val settingsUrl: String
)
