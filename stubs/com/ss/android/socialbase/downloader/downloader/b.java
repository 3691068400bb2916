// Stand-in for the downloader library (see README): its settings and the pool downloads run on.
package com.ss.android.socialbase.downloader.downloader;

import com.ss.android.socialbase.downloader.d.ae;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

public class b {
    private static volatile ae settings;

    /** At most as many downloads run at once as the pool's core size; the rest wait in line. */
    private static final ThreadPoolExecutor pool =
            new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread thread = new Thread(r, "downloader");
                thread.setDaemon(true);
                return thread;
            });

    public static void a(ae supplier) {
        settings = supplier;
    }

    public static ExecutorService p() {
        return pool;
    }

    static JSONObject settings() {
        ae supplier = settings;
        JSONObject json = supplier != null ? supplier.a() : null;
        return json != null ? json : new JSONObject();
    }
}
