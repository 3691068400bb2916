// Stand-in for the game SDK host's module interface: the host calls onInit once per module.
package com.bytedance.ttgame.framework.module.spi

import app.base.SubModuleContext

interface ModuleLifecycle {
    fun onInit(subModuleContext: SubModuleContext)
}
