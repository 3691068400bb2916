package app.base

/**
 * The system property is read on each call, not cached.
 */
object UserAgentUtils {
    /**
     * The platform's HTTP user agent, or null where the platform sets none.
     */
    fun getUserAgent(): String? = System.getProperty("http.agent")
}
