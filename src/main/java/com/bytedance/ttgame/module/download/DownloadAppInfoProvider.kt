/*
 * Supplies the download event layer with app details: version code and context from the given
 * Context, app id and package name from the SdkConfig, the server device id from the app log
 * context, and a monitoring domain chosen by region.
 */
package com.bytedance.ttgame.module.download

import android.content.Context
import app.base.AppUtils
import app.optional.download.DownloadAppInfo
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.framework.module.applog.AppLogContext
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.sdk.module.utils.I18nUtils

internal class DownloadAppInfoProvider(
    private val appContext: Context?,
    private val sdkConfig: SdkConfig?
): DownloadAppInfo {

    override fun getVersionCode(): Long {
        return AppUtils.getVersionCode(appContext);
    }

    override fun getServerDeviceId(): String {
        return AppLogContext.getInstance().serverDeviceId;
    }

    override fun getAppId(): String {
        // With no SdkConfig this returns an empty string, and getPackageName does the same.
        return sdkConfig?.appId ?: ""
    }

    override fun getSdkName(): String {
        return "GSDK"
    }

    override fun getContext(): Context? {
        return appContext;
    }

    override fun getPackageName(): String {
        return sdkConfig?.packageName ?: ""
    }

    override fun isI18n(): Boolean {
        return isI18nFlavor()
    }

    /**
     * Non-international builds get null. International builds get one domain: the American one
     * when I18nUtils reports America, otherwise the Singapore one.
     */
    override fun getMonitorDomains(): Array<String>? {
        return if(isI18nFlavor()) {
            if(I18nUtils.isAmerica()) arrayOf(DownloadService.AMERICA_DOMAIN)
            else arrayOf(DownloadService.SINGAPORE_DOMAIN)
        }else null
    }
}
