package com.welredor.android

/**
 * The SDK's triggers provider. Its Rx steps run through app.triggers.ProviderMapper and
 * ProviderBinder; f and b are the bodies of the two steps whose result type is the provider's own:
 * each runs the step's function on the emitted item.
 */
class TriggersProviderImpl {
    companion object {
        @JvmStatic
        fun f(item: Any?, step: (Any?) -> Any?): Any? = step(item)

        @JvmStatic
        fun b(item: Any?, step: (Any?) -> Any?): Any? = step(item)
    }
}
