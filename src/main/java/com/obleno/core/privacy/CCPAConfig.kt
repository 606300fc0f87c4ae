package com.obleno.core.privacy

/**
 * The CCPA state, sent as an IAB US privacy string ("1YNN": version, notice given, opted out,
 * LSPA covered; "1---" when CCPA does not apply).
 */
class CCPAConfig(
    var applies: Boolean = false,
    var noticeGiven: Boolean = false,
    var optedOut: Boolean = false,
    var lspaCovered: Boolean = false
) {
    fun stringValue(): String {
        if (!applies) return "1---"
        fun flag(value: Boolean) = if (value) "Y" else "N"
        return "1" + flag(noticeGiven) + flag(optedOut) + flag(lspaCovered)
    }
}
