package com.bytedance.ttgame.module.download.api

/**
 * A task's state as listeners and queries see it. status: 0 queued, 1 downloading, 2 succeeded,
 * 3 failed, 4 paused, 5 deleted, 6 and 7 the downloader's states 5 and 7 passed on.
 */
class DownloadStatusInfo {
    var status: Int = 0
    var url: String? = null
    var currentUrl: String? = null
    var filePath: String? = null
    var fileName: String? = null
    var downloadedSize: Long = 0
    var totalSize: Long = 0
    /**
     * A fraction from 0 to 1, not a percentage: a finished download reports 1f.
     */
    var progress: Float = 0f
    /**
     * In the tests, errorCode holds the module's code, such as 4404, and extraErrorCode the
     * downloader's, such as 1004.
     */
    var errorCode: Int? = null
    var errorMsg: String? = null
    var extraErrorCode: Int? = null
    var extraErrorMsg: String? = null
}
