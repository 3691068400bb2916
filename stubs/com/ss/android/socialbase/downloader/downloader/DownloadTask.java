// Stand-in for the downloader library (see README): one task, run on b.p()'s pool. It fetches
// through the installed HTTP service into name.tmp, resuming with a Range request, checks the
// length and md5, renames the file into place, and tells its listeners.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import com.ss.android.socialbase.downloader.d.IEventMonitor;
import com.ss.android.socialbase.downloader.e.a;
import com.ss.android.socialbase.downloader.g.c;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONException;
import org.json.JSONObject;

class DownloadTask {
    private static final int TIMEOUT_MILLIS = 10_000;

    final c info = new c();
    final List<com.ss.android.socialbase.downloader.d.c> listeners = new CopyOnWriteArrayList<>();
    private final List<String> urls = new ArrayList<>();
    private final String md5;
    private final String tag;
    private final int progressIntervalMillis;
    private final int retries;
    private final boolean overwrite;
    private final boolean onlyWifi;
    private final long expectedLength;
    private volatile long speedLimit;
    private volatile com.ss.android.socialbase.downloader.i.g_2 connection;
    /** Counts starts, so that a run still queued from an earlier start does nothing. */
    private int generation;
    private boolean running;
    /** 0, or the status a pause (-2) or cancel (-4) asked for. */
    private volatile int stop;
    private boolean deleteFile;

    DownloadTask(int id, TaskBuilder builder) {
        info.id = id;
        info.url = builder.url;
        info.currentUrl = builder.url;
        info.dir = builder.dir;
        info.name = builder.name;
        urls.add(builder.url);
        urls.addAll(builder.backupUrls);
        md5 = builder.md5;
        tag = builder.tag;
        progressIntervalMillis = builder.progressIntervalMillis;
        retries = builder.retries;
        overwrite = builder.overwrite;
        onlyWifi = builder.onlyWifi;
        expectedLength = builder.expectedLength;
        speedLimit = builder.speedLimit;
        if (builder.listener != null) {
            listeners.add(builder.listener);
        }
    }

    /** Queues a run; without resume the bytes so far are dropped. */
    void start(boolean resume) {
        int run;
        synchronized (this) {
            run = ++generation;
            stop = 0;
            if (!resume) {
                info.bytes = 0;
                tempFile().delete();
            }
            info.failure = null;
            info.status = 3;
        }
        b.p().execute(() -> run(run));
    }

    void pause() {
        stop(-2, false);
    }

    void cancel(boolean deleteFile) {
        stop(-4, deleteFile);
    }

    void setSpeedLimit(long limit) {
        speedLimit = limit;
        com.ss.android.socialbase.downloader.i.g_2 conn = connection;
        if (conn instanceof com.ss.android.socialbase.downloader.i.a) {
            ((com.ss.android.socialbase.downloader.i.a) conn).a(limit);
        }
    }

    void fail(a failure) {
        info.status = -1;
        info.failure = failure;
        for (com.ss.android.socialbase.downloader.d.c listener : listeners) {
            listener.a(info, failure);
        }
    }

    private void stop(int status, boolean deleteFile) {
        synchronized (this) {
            if (status == -2 && !info.be()) {
                return;
            }
            stop = status;
            this.deleteFile = deleteFile;
            if (running) {
                // The run sees the flag, or fails on the canceled connection, and ends itself.
                com.ss.android.socialbase.downloader.i.g_2 conn = connection;
                if (conn != null) {
                    conn.b();
                }
                return;
            }
        }
        stopped();
    }

    private void stopped() {
        int status = stop;
        info.status = status;
        if (status == -4 && deleteFile) {
            tempFile().delete();
            targetFile().delete();
        }
        for (com.ss.android.socialbase.downloader.d.c listener : listeners) {
            if (status == -2) {
                listener.e(info);
            } else {
                listener.g(info);
            }
        }
    }

    private void run(int run) {
        synchronized (this) {
            if (run != generation || stop != 0) {
                return;
            }
            running = true;
            info.status = 4;
        }
        for (com.ss.android.socialbase.downloader.d.c listener : listeners) {
            listener.c(info);
        }
        a failure = null;
        try {
            fetchAll();
        } catch (a e) {
            failure = e;
        }
        boolean stopped;
        synchronized (this) {
            running = false;
            connection = null;
            stopped = stop != 0;
            if (!stopped && failure == null) {
                info.status = -3;
            }
        }
        if (stopped) {
            stopped();
        } else if (failure != null) {
            fail(failure);
        } else {
            for (com.ss.android.socialbase.downloader.d.c listener : listeners) {
                listener.f(info);
            }
        }
    }

    /** Tries the url, then each backup url in turn; a connection that can't be made is tried again. */
    private void fetchAll() throws a {
        if (onlyWifi && !onWifi()) {
            throw new a(1013, "only on wifi");
        }
        if (!overwrite && targetFile().exists()) {
            info.bytes = info.total = targetFile().length();
            return;
        }
        a failure = null;
        for (String url : urls) {
            for (int attempt = 0; ; attempt++) {
                try {
                    fetch(url);
                    return;
                } catch (a e) {
                    failure = e;
                    if (stop != 0) {
                        throw e;
                    }
                    if (e.a() != 1022 || attempt >= retries) {
                        break;
                    }
                }
            }
        }
        throw failure;
    }

    private void fetch(String url) throws a {
        info.currentUrl = url;
        File dir = new File(info.dir);
        // Another download may make the folder at the same time, so mkdirs() failing is not enough.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new a(1053, "can't make " + dir);
        }
        File temp = tempFile();
        long from = temp.length();
        List<com.ss.android.socialbase.downloader.g.e> headers = new ArrayList<>();
        if (from > 0) {
            headers.add(new com.ss.android.socialbase.downloader.g.e("Range", "bytes=" + from + "-"));
        }
        long limit = speedLimit;
        if (limit > 0) {
            headers.add(new com.ss.android.socialbase.downloader.g.e("extra_throttle_net_speed", String.valueOf(limit)));
        }
        com.ss.android.socialbase.downloader.i.g_2 conn = connect(url, headers);
        connection = conn;
        if (stop != 0) {
            conn.b();
        }
        long started = System.currentTimeMillis();
        try {
            int code = conn.a();
            monitor("download_connect", "status_code", code);
            if (code == 200) {
                from = 0; // the whole file came instead of the rest: start over
            } else if (code != 206) {
                throw new com.ss.android.socialbase.downloader.e.c(code == 403 ? 1047 : 1004, code);
            }
            String length = conn.a("Content-Length");
            long total = length != null ? from + Long.parseLong(length.trim()) : expectedLength;
            if (com.ss.android.socialbase.downloader.k.a.a(info.id).optInt("force_check_file_length") == 1
                    && expectedLength > 0 && total != expectedLength) {
                throw new a(1070, "length " + total + ", expected " + expectedLength);
            }
            info.total = total;
            info.bytes = from;
            copy(conn.b_(), temp, from > 0);
        } finally {
            conn.d();
        }
        if (info.total > 0 && info.bytes != info.total) {
            throw new a(1027, info.bytes + " of " + info.total + " bytes");
        }
        info.total = info.bytes;
        if (md5 != null && !md5.equalsIgnoreCase(md5Of(temp))) {
            temp.delete();
            info.bytes = 0;
            throw new a(1034, "md5 mismatch");
        }
        File target = targetFile();
        target.delete();
        if (!temp.renameTo(target)) {
            throw new a(1038, "can't rename " + temp + " to " + target);
        }
        monitor("download_io", "bytes", info.bytes, "millis", System.currentTimeMillis() - started);
    }

    private com.ss.android.socialbase.downloader.i.g_2 connect(
            String url, List<com.ss.android.socialbase.downloader.g.e> headers) throws a {
        com.ss.android.socialbase.downloader.i.h service = g_2.config.httpService;
        com.ss.android.socialbase.downloader.i.g_2 conn = service != null ? service.a(TIMEOUT_MILLIS, url, headers) : null;
        if (conn != null) {
            return conn;
        }
        String host = Uri.parse(url).getHost();
        try {
            if (host != null) {
                InetAddress.getByName(host);
            }
        } catch (UnknownHostException e) {
            throw new a(1055, e.toString(), e);
        }
        throw new a(1022, "no connection to " + url);
    }

    private void copy(InputStream in, File temp, boolean append) throws a {
        try (OutputStream out = new FileOutputStream(temp, append)) {
            byte[] buffer = new byte[8192];
            long notified = 0;
            for (int n; (n = read(in, buffer)) >= 0; ) {
                if (stop != 0) {
                    throw new a(1056, "stopped");
                }
                out.write(buffer, 0, n);
                info.bytes += n;
                long now = System.currentTimeMillis();
                if (now - notified >= progressIntervalMillis) {
                    notified = now;
                    for (com.ss.android.socialbase.downloader.d.c listener : listeners) {
                        listener.d(info);
                    }
                }
            }
        } catch (IOException e) {
            throw new a(1001, e.toString(), e);
        }
    }

    /** Reads from the network; its failures carry the IOException (see m.e.i). */
    private static int read(InputStream in, byte[] buffer) throws a {
        try {
            return in.read(buffer);
        } catch (SocketTimeoutException e) {
            throw new a(1023, e.toString(), e);
        } catch (IOException e) {
            throw new a(1056, e.toString(), e);
        }
    }

    private static String md5Of(File file) throws a {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new a(1001, e.toString(), e);
        }
    }

    private static boolean onWifi() {
        Context context = g_2.appContext;
        ConnectivityManager manager =
                context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Hands an event to the installed monitor unless the settings turn it off ("monitor_" + event: 0). */
    private void monitor(String event, Object... keysAndValues) {
        IEventMonitor monitor = g_2.config.monitor;
        JSONObject settings = b.settings();
        if (monitor == null || settings.optInt("monitor_" + event, 1) != 1) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("url", info.currentUrl).put("tag", tag).put("setting_tag", settings.opt("setting_tag"));
            for (int i = 0; i < keysAndValues.length; i += 2) {
                params.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        monitor.onEvent(event, params);
    }

    private File targetFile() {
        return new File(info.dir, info.name);
    }

    private File tempFile() {
        return new File(info.dir, info.name + ".tmp");
    }
}
