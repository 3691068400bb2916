/*
 * On module init, this stores the sub-module context in the static moduleContext field and starts
 * download setup. It does so by casting the registered IDownloadService to DownloadService, so the
 * registered implementation must be DownloadService.
 */
package com.bytedance.ttgame.module.download

import app.base.SubModuleContext
import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.download.api.IDownloadService

class Lifecycle : ModuleLifecycle {

    companion object {
        @JvmField
        var moduleContext : SubModuleContext? = null;
    }

    override fun onInit(subModuleContext: SubModuleContext) {
        moduleContext = subModuleContext;
        (
                ModuleManager.getService(IDownloadService::class.java)
                        as DownloadService
                ).initDownloadMonitor(subModuleContext.context, subModuleContext.sdkConfig)
    }

}
