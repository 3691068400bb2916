/*
 * Null-safe emptiness check: true for a null or zero-length string.
 */
package app.base

object StringHelper {
    fun isEmpty(str: String?): Boolean = str.isNullOrEmpty()
}
