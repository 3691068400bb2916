// Stand-in for the downloader library (see README): a task's failure, with the engine's code.
package com.ss.android.socialbase.downloader.e;

public class a extends Exception {
    private final int code;

    public a(int code, String message) {
        this(code, message, null);
    }

    public a(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int a() { return code; }

    public String b() { return getMessage(); }
}
