// Stand-in for the downloader library (see README): failure checks.
package com.ss.android.socialbase.downloader.m;

import com.ss.android.socialbase.downloader.e.a;
import java.io.IOException;

public class e {
    /** Whether the failure came from the network. */
    public static boolean i(a failure) {
        return failure.getCause() instanceof IOException;
    }
}
