package com.obleno.obfuscated.d

/**
 * What the VAST parser hands a tag handler: the handler's own opening tag, an opening tag inside
 * it, a text inside it, or a closing tag inside it (its own included).
 */
enum class VastParserEvent {
    OPENING_TAG,
    NESTED_OPENING_TAG,
    TEXT,
    CLOSING_TAG
}
