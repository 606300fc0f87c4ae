package com.obleno.omsdk.plugin.config

import com.ad.core.module.ModuleLifecycleConfig

/** The OM SDK plugin's settings: it runs unless the remote configuration turns it off. */
data class ConfigOmsdkPlugin(override val enabled: Boolean = true) : ModuleLifecycleConfig
