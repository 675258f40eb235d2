package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s14.ZZS14

internal val sspAdapters: List<SSP> = listOf(
    ZZS14.instance,
)
