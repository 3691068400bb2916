// Stand-in for the downloader library (see README): where the engine reads its settings.
package com.ss.android.socialbase.downloader.d;

import org.json.JSONObject;

public interface ae {
    JSONObject a();
}
