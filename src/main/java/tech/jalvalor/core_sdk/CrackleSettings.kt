/*
 * Holds the process-wide consent choice; null means it was never set.
 */
package tech.jalvalor.core_sdk

object CrackleSettings {
    @Volatile
    private var consent: Boolean? = null

    fun setConsent(consent: Boolean?) {
        this.consent = consent
    }

    fun consent(): Boolean? = consent
}
