package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s10.ZZS10
import tech.jalvalor.s13.ZZS13

internal val sspAdapters: List<SSP> = listOf(
    ZZS10.instance,
    ZZS13.instance,
)
