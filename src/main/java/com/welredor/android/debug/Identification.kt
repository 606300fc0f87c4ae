package com.welredor.android.debug

import java.util.Date
import yh.DebugAction

/** An identity given to the SDK, the date it carries, when it was recorded and how its insertion went. */
data class Identification(
    val identity: String,
    val identityType: String,
    val date: Date,
    val tag: Int?,
    val recorded: Date,
    val result: InsertionResult,
) : DebugAction {
    enum class InsertionResult {
        INSERTED,
        ALREADY_PRESENT,
        FAILED,
    }
}
