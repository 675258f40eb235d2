package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP
import tech.jalvalor.s10.ZZS10
import tech.jalvalor.s13.ZZS13
import tech.jalvalor.s14.ZZS14
import tech.jalvalor.s2.ZZS2
import tech.jalvalor.s2.ZZS9
import tech.jalvalor.s5.ZZS12
import tech.jalvalor.s5.ZZS5
import tech.jalvalor.s6.ZZS6

internal val sspAdapters: List<SSP> = listOf(
    ZZS14.instance,
    ZZS2.instance,
    ZZS9.instance,
    ZZS5.instance,
    ZZS12.instance,
    ZZS6.instance,
    ZZS10.instance,
    ZZS13.instance,
)
