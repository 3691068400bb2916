package app.base

import android.net.Uri

object UrlParser {
    /**
     * Moves the url's query parameters into params and returns its base url (scheme://host[:port])
     * and its path.
     */
    fun parseUrl(url: String?, params: MutableMap<String, String?>): Pair<String, String> {
        // A null url is parsed as an empty one and adds no params.
        val uri = Uri.parse(url ?: "")
        for (name in uri.queryParameterNames) {
            // A repeated name gives its first value; a key already in params is overwritten.
            params[name] = uri.getQueryParameter(name)
        }
        return Pair("${uri.scheme}://${uri.encodedAuthority}", uri.encodedPath ?: "")
    }
}
