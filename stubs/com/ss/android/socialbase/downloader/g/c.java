// Stand-in for the downloader library (see README): a task's state.
package com.ss.android.socialbase.downloader.g;

import com.ss.android.socialbase.downloader.e.a;

public class c {
    public int id;
    /** -4 canceled, -3 succeeded, -2 paused, -1 failed, 3 queued, 4 running. */
    public volatile int status;
    public String url;
    public volatile String currentUrl;
    public String dir;
    public String name;
    public volatile long bytes;
    public volatile long total;
    public volatile a failure;

    public int i() { return id; }

    public int t() { return status; }

    /** Queued or running. */
    public boolean be() { return status == 3 || status == 4; }

    public a bD() { return failure; }

    public String l() { return url; }

    public String V() { return currentUrl; }

    public String m() { return dir; }

    public String j() { return name; }

    public long av() { return bytes; }

    public long ax() { return total; }
}
