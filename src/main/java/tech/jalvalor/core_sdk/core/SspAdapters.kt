package tech.jalvalor.core_sdk.core

import tech.jalvalor.core_sdk.ssp.SSP

internal val sspAdapters: List<SSP> = listOf()
