// Stand-in for Unity LevelPlay (not served): what an init asks for: the app key and the legacy formats.
package com.unity3d.mediation;

import java.util.Collections;
import java.util.List;

/**
 * Builder.build takes the key unchecked; LevelPlay.init reads only the key, never the legacy
 * formats.
 */
public final class LevelPlayInitRequest {
    final String appKey;
    final List<LevelPlay.AdFormat> legacyAdFormats;

    private LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
        this.appKey = appKey;
        this.legacyAdFormats = legacyAdFormats;
    }

    public static final class Builder {
        private final String appKey;
        private List<LevelPlay.AdFormat> legacyAdFormats = Collections.emptyList();

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> legacyAdFormats) {
            this.legacyAdFormats = legacyAdFormats;
            return this;
        }

        public LevelPlayInitRequest build() {
            return new LevelPlayInitRequest(appKey, legacyAdFormats);
        }
    }
}
