// Stand-in for the downloader library (see README): the HTTP service the app installs.
package com.ss.android.socialbase.downloader.i;

import com.ss.android.socialbase.downloader.g.e;
import java.util.List;

public interface h {
    /** Opens a GET of url; null when the connection could not be made. */
    g_2 a(int timeoutMillis, String url, List<e> headers);
}
