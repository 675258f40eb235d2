/*
 * Holds one viewability requirement as an immutable value: an event id, a required visible
 * percentage and a required duration in milliseconds, with equality, hashing and a readable string
 * built over all three fields.
 */
package tech.jalvalor.cracklertbsdk;

public final class ViewabilityRule {
    public final int requiredPercentage;
    public final long requiredDurationMs;
    public final int eventId;

    /**
     * The argument order is eventId, percentage, duration, which differs from the field
     * declaration order.
     */
    public ViewabilityRule(int eventId, int requiredPercentage, long requiredDurationMs) {
        this.eventId = eventId;
        this.requiredPercentage = requiredPercentage;
        this.requiredDurationMs = requiredDurationMs;
    }

    @Override
    public final int hashCode() {
        // Example: eventId 2, percentage 50, duration 1000 gives (50 + 62) * 31 = 3472, plus
        // Long.hashCode(1000) = 1000, for 4472; rules equal under equals hash equally.
        return Long.hashCode(this.requiredDurationMs) + IntHashCombiner.combineHash(this.requiredPercentage, this.eventId * 31, 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ViewabilityRule)) {
            return false;
        }
        ViewabilityRule viewabilityRule = (ViewabilityRule) obj;
        if (this.eventId != viewabilityRule.eventId) {
            return false;
        }
        if (this.requiredPercentage != viewabilityRule.requiredPercentage) {
            return false;
        }
        return this.requiredDurationMs == viewabilityRule.requiredDurationMs;
    }

    @Override
    public final String toString() {
        return "ViewabilityRule(eventId=" + this.eventId + ", requiredPercentage=" + this.requiredPercentage + ", requiredDurationMs=" + this.requiredDurationMs + ")";
    }
}
