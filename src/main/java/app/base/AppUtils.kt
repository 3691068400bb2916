package app.base

import android.content.Context

object AppUtils {
    /**
     * The installed package's version code; 0 without a context or a package.
     */
    fun getVersionCode(context: Context?): Long {
        if (context == null) return 0
        // Any failed lookup, such as a package that is not installed, also gives 0.
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        } catch (e: Exception) {
            0
        }
    }
}
