// Stand-in for the game SDK host's region check: the host says whether the international build
// serves America.
package com.bytedance.ttgame.sdk.module.utils

object I18nUtils {
    @Volatile
    var america: Boolean = false

    fun isAmerica(): Boolean = america
}
