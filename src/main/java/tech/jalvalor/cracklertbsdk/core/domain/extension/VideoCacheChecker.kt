/*
 * Maps URLs to cached files; a URL counts as cached only while its file still exists.
 */
package tech.jalvalor.cracklertbsdk.core.domain.extension

import java.io.File
import java.util.concurrent.ConcurrentHashMap

object VideoCacheChecker {
    val files = ConcurrentHashMap<String, File>()

    fun isCached(url: String): Boolean = files[url]?.exists() == true
}
