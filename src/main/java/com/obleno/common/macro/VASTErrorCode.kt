package com.obleno.common.macro

/**
 * The VAST error codes that fill the [ERRORCODE] macro.
 */
enum class VASTErrorCode(private val code: Int, private val description: String) {
    XML_PARSING_ERROR(100, "XML parsing error."),
    VAST_SCHEMA_VALIDATION_ERROR(101, "VAST schema validation error."),
    VAST_VERSION_NOT_SUPPORTED(102, "VAST version of response not supported."),
    TRAFFICKING_ERROR(200, "Trafficking error. Media player received an Ad type that it was not expecting and/or cannot play."),
    LINEARITY_ERROR(201, "Media player expecting different linearity."),
    DURATION_ERROR(202, "Media player expecting different duration."),
    SIZE_ERROR(203, "Media player expecting different size."),
    AD_CATEGORY_REQUIRED(204, "Ad category was required but not provided."),
    GENERAL_WRAPPER_ERROR(300, "General Wrapper error."),
    WRAPPER_TIMEOUT(301, "Timeout of VAST URI provided in Wrapper element."),
    WRAPPER_LIMIT_REACHED(302, "Wrapper limit reached."),
    NO_VAST_RESPONSE_AFTER_WRAPPER(303, "No VAST response after one or more Wrappers."),
    INLINE_AD_DISPLAY_TIMEOUT(304, "InLine response returned ad unit that failed to result in ad display within defined time limit."),
    GENERAL_LINEAR_ERROR(400, "General Linear error. Media player is unable to display the Linear Ad."),
    FILE_NOT_FOUND(401, "File not found. Unable to find Linear/MediaFile from URI."),
    MEDIA_FILE_TIMEOUT(402, "Timeout of MediaFile URI."),
    MEDIA_FILE_NOT_SUPPORTED(403, "Couldn't find MediaFile that is supported by this media player."),
    MEDIA_FILE_DISPLAY_ERROR(405, "Problem displaying MediaFile."),
    MEZZANINE_REQUIRED(406, "Mezzanine was required but not provided."),
    MEZZANINE_DOWNLOADING(407, "Mezzanine is in the process of being downloaded for the first time."),
    CONDITIONAL_AD_REJECTED(408, "Conditional ad rejected."),
    INTERACTIVE_UNIT_NOT_EXECUTED(409, "Interactive unit in the InteractiveCreativeFile node was not executed."),
    VERIFICATION_UNIT_NOT_EXECUTED(410, "Verification unit in the Verification node was not executed."),
    MEZZANINE_NOT_TO_SPEC(411, "Mezzanine was provided as required, but file is not in the specification."),
    GENERAL_NON_LINEAR_ERROR(500, "General NonLinearAds error."),
    GENERAL_COMPANION_ERROR(600, "General CompanionAds error."),
    UNDEFINED_ERROR(900, "Undefined Error."),
    GENERAL_VPAID_ERROR(901, "General VPAID error.");

    fun toInt(): Int = code

    fun errorDescription(): String = description
}
