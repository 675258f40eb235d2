// Stand-in for IronSource (not served): an ad unit's waterfall floor (none for an empty configuration).
package com.ironsource.mediationsdk;

public final class WaterfallConfiguration {
    final Double floor;

    private WaterfallConfiguration(Double floor) {
        this.floor = floor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static WaterfallConfiguration empty() {
        return new WaterfallConfiguration(null);
    }

    public static final class Builder {
        private Double floor;

        public Builder setFloor(double floor) {
            this.floor = floor;
            return this;
        }

        public WaterfallConfiguration build() {
            return new WaterfallConfiguration(floor);
        }
    }
}
