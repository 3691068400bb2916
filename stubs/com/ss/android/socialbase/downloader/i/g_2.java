// Stand-in for the downloader library (see README): an open HTTP connection.
package com.ss.android.socialbase.downloader.i;

import java.io.InputStream;

public interface g_2 {
    /** The status code. */
    int a();

    /** A response header, or null. */
    String a(String name);

    InputStream b_();

    /** Cancels the transfer. */
    void b();

    /** Ends the connection. */
    void d();
}
