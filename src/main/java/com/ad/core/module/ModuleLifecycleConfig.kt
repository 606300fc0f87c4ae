package com.ad.core.module

/**
 * [ModuleLifecycleConfig] is a lifecycle config SDK interface
 */
 interface ModuleLifecycleConfig {
     /**
      * ModuleLifecycleManager initializes a module only when this is true.
      */
     val enabled: Boolean
}
