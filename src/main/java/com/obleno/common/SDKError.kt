package com.obleno.common

/**
 * An error of the SDK itself, carrying its [SDKErrorCode].
 */
class SDKError(val sdkErrorCode: SDKErrorCode, message: String = sdkErrorCode.name) : Error(message) {

    enum class SDKErrorCode(val rawValue: Int) {
        MISSING_URL(1),
        UNKNOWN_HOST(2),
        REQUEST_TIMEOUT(3),
        REQUEST_INTERRUPTED(4),
        REQUEST_CANCELED(5),
        BAD_DATA_FROM_REMOTE(6),
        MALFORMED_URL(7),
        RESPONSE_403_FORBIDDEN(8),
        RESPONSE_HTTP_STATUS_CODE_NOT_HANDLED(9),
        PLAYBACK_ERROR(10),
        PARSING_ERROR(11),
        NO_ADS(12),
        BAD_DATA_AFTER_SERIALIZATION(13),
        MISSING_VIDEO_VIEW_IN_OMID_AD_SESSION_ERROR(14)
    }

    companion object {
        @JvmStatic
        fun buildSdkError(code: SDKErrorCode): SDKError = SDKError(code)
    }
}
