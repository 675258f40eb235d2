package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s6.ZZS6

internal val sspAdapters: List<SSP> = listOf(
    ZZS6.instance,
)
