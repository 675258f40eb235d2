package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s5.ZZS12
import tech.jalvalor.s5.ZZS5

internal val sspAdapters: List<SSP> = listOf(
    ZZS5.instance,
    ZZS12.instance,
)
