/*
 * Lists the eight SSP adapter singletons, each read through its class's instance property, in one
 * module-internal list.
 */
package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s10.RtbSsp
import tech.jalvalor.s13.InHouseSsp
import tech.jalvalor.s14.AdManagerSsp
import tech.jalvalor.s2.LevelPlaySsp
import tech.jalvalor.s2.IronSourceSsp
import tech.jalvalor.s5.MintegralSsp
import tech.jalvalor.s5.MintegralBiddingSsp
import tech.jalvalor.s6.FyberSsp

internal val sspAdapters: List<SSP> = listOf(
    AdManagerSsp.instance,
    LevelPlaySsp.instance,
    IronSourceSsp.instance,
    MintegralBiddingSsp.instance,
    MintegralSsp.instance,
    FyberSsp.instance,
    RtbSsp.instance,
    InHouseSsp.instance,
)
