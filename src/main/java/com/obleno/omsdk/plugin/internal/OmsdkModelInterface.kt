package com.obleno.omsdk.plugin.internal

/** The OM SDK model as the plugin sees it. */
interface OmsdkModelInterface {

    /** Told when the OM SDK is active and sessions can be made. */
    interface Listener {
        fun onInitializationFinish()
    }
}
