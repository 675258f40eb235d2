package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s14.ZZS14
import tech.jalvalor.s2.ZZS2
import tech.jalvalor.s2.ZZS9

internal val sspAdapters: List<SSP> = listOf(
    ZZS14.instance,
    ZZS2.instance,
    ZZS9.instance,
)
