// Stand-in for Unity LevelPlay (not served): the configuration a successful init hands over (none is fetched).
package com.unity3d.mediation;

public final class LevelPlayConfiguration {
}
