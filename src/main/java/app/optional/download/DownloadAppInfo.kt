package app.optional.download

import android.content.Context

/**
 * The app's identity, stamped on the downloader's monitor events.
 */
interface DownloadAppInfo {
    /**
     * DownloadEventManager copies every getter except getContext and isI18n into each monitor
     * event.
     */
    fun getVersionCode(): Long

    fun getServerDeviceId(): String

    fun getAppId(): String

    fun getSdkName(): String

    fun getContext(): Context?

    fun getPackageName(): String

    fun isI18n(): Boolean

    /** The domains events are reported to; null leaves the choice to the host. */
    fun getMonitorDomains(): Array<String>?
}
