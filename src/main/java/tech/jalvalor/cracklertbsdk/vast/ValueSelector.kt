package tech.jalvalor.cracklertbsdk.vast

/**
 * A stateless function object that returns each flag's value unchanged.
 */
object ValueSelector : (AdUnitFlags) -> Any {
    override fun invoke(flags: AdUnitFlags) = flags.value
}
