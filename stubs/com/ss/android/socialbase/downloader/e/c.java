// Stand-in for the downloader library (see README): a failure for an HTTP status.
package com.ss.android.socialbase.downloader.e;

public class c extends a {
    private final int httpStatus;

    public c(int code, int httpStatus) {
        super(code, "http status " + httpStatus);
        this.httpStatus = httpStatus;
    }

    public int c() { return httpStatus; }
}
