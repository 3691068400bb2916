// Stand-in for the downloader library (see README): a request header.
package com.ss.android.socialbase.downloader.g;

public class e {
    private final String name;
    private final String value;

    public e(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() { return name; }

    public String b() { return value; }
}
