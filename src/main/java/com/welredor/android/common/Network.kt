package com.welredor.android.common

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import logging.Logger

/** A client error that sending again will not fix (timeouts and rate limits are worth a retry). */
fun Int.isUnrecoverableStatus(): Boolean = this in 400..499 && this != 408 && this != 429

/** Logs each value the flow emits. */
fun <T> Flow<T>.logEmissions(logger: Logger): Flow<T> = onEach { logger.d { "Emitted $it" } }
