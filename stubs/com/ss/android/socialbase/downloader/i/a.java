// Stand-in for the downloader library (see README): a connection whose speed can be limited while
// it runs.
package com.ss.android.socialbase.downloader.i;

public abstract class a implements g_2 {
    /** Bytes a second; 0 lifts the limit. */
    public abstract void a(long speedLimit);
}
