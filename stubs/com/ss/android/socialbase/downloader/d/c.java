// Stand-in for the downloader library (see README): a task listener; each event does nothing
// unless overridden. The engine calls them on its own threads.
package com.ss.android.socialbase.downloader.d;

import com.ss.android.socialbase.downloader.e.a;

public class c {
    /** Started. */
    public void c(com.ss.android.socialbase.downloader.g.c info) {}

    /** Progress. */
    public void d(com.ss.android.socialbase.downloader.g.c info) {}

    /** Paused. */
    public void e(com.ss.android.socialbase.downloader.g.c info) {}

    /** Succeeded. */
    public void f(com.ss.android.socialbase.downloader.g.c info) {}

    /** Canceled. */
    public void g(com.ss.android.socialbase.downloader.g.c info) {}

    /** Failed. */
    public void a(com.ss.android.socialbase.downloader.g.c info, a e) {}
}
