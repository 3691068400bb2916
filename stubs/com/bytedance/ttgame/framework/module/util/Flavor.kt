// Stand-in for the game SDK host's build-flavour check: the host says whether it is the
// international build.
package com.bytedance.ttgame.framework.module.util

@Volatile
var i18nFlavor: Boolean = false

fun isI18nFlavor(): Boolean = i18nFlavor
