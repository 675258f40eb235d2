/*
 * Ad states whose string form is lowercase, so LOADING prints "loading".
 */
package tech.jalvalor.cracklertbsdk.core.domain.banner

enum class AdState {
    LOADING, DEFAULT;

    override fun toString() = name.lowercase()
}
