// Stand-in for the downloader library (see README): its configuration, installed with g_2.a(h).
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import com.ss.android.socialbase.downloader.d.IEventMonitor;

public class h {
    final Context context;
    IEventMonitor monitor;
    com.ss.android.socialbase.downloader.i.h httpService;

    public h(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    public h a(IEventMonitor monitor) {
        this.monitor = monitor;
        return this;
    }

    public h a(com.ss.android.socialbase.downloader.i.h httpService) {
        this.httpService = httpService;
        return this;
    }
}
