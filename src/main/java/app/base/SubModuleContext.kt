package app.base

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig

/**
 * What the SDK host hands a sub-module at init.
 */
class SubModuleContext(val context: Context, val sdkConfig: SdkConfig)
