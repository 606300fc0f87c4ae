package com.ad.core.module

import kotlin.reflect.KClass

/**
 * [ModuleLifecycle] is a lifecycle SDK interface to implement initialization and uninitialization control
 */
interface ModuleLifecycle<T> where T: ModuleLifecycleConfig {
    /**
     * Used for the module's typed config; ModuleLifecycleManager keys modules by moduleId, so ids
     * must be unique.
     */
    val configClass: KClass<T>
    val moduleId: String

    // Validate args provided by the caller and populate a valid config.
    fun validatedConfiguration(config: Any?): T

    /**
     * completion may be null; ModuleLifecycleManager always passes null.
     */
    fun initialize(config: T, completion: (() -> Unit)?)

    fun uninitialize()

    /**
     * Unlike uninitialize(), the manager keeps the module registered after this call.
     */
    fun activityOnDestroy()

    fun defaultConfiguration(): T
}
