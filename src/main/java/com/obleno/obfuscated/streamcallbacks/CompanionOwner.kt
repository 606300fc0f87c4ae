package com.obleno.obfuscated.streamcallbacks

import com.ad.core.streaming.AdStreamManager

/**
 * The stream manager a companion request reports its companion to.
 */
internal class CompanionOwner(val manager: AdStreamManager)
