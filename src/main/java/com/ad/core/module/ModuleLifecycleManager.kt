/*
 * Keeps one process-wide registry of module lifecycles keyed by module id, and passes
 * initialization, uninitialization and activity-destroy calls on to the registered modules. Adding
 * and removing lock the map, and uninitialize empties it after notifying each module.
 */
package com.ad.core.module

 object ModuleLifecycleManager {

     /**
      * Keyed by moduleId, so at most one lifecycle is held per id.
      */
     private val moduleLifecycles: MutableMap<String, ModuleLifecycle<ModuleLifecycleConfig>> =
         mutableMapOf()

     val modulesMap: Map<String, ModuleLifecycle<ModuleLifecycleConfig>>
         get() = moduleLifecycles

     /**
      * The first module registered under an id wins, and any later module with the same id is
      * refused with false. The unchecked cast lets every module be stored under the shared config
      * type.
      */
     @Suppress("UNCHECKED_CAST")
     fun addModule(module: ModuleLifecycle<*>): Boolean {
         synchronized(moduleLifecycles) {
             if (moduleLifecycles[module.moduleId] == null) {
                 moduleLifecycles[module.moduleId] =
                     module as ModuleLifecycle<ModuleLifecycleConfig>
                 return true
             }
             return false
         }
     }

     /**
      * Removal matches by moduleId only, so any module carrying that id removes the stored one.
      */
     fun removeModule(module: ModuleLifecycle<*>): Boolean {
         synchronized(moduleLifecycles) {
             return moduleLifecycles.remove(module.moduleId) != null
         }
     }

     /**
      * A module is skipped when the lookup returns null or the returned config has enabled false,
      * and initialize is called with no completion.
      */
     fun initializeEnabledModules(getModuleLifecycleConfig: (module: ModuleLifecycle<*>) -> ModuleLifecycleConfig?) {
         for (module: ModuleLifecycle<ModuleLifecycleConfig> in moduleLifecycles.values) {
             getModuleLifecycleConfig(module)?.let { moduleConfig ->
                 if (moduleConfig.enabled) {
                     module.initialize(moduleConfig, null)
                 }
             }
         }
     }

     fun uninitialize() {
         moduleLifecycles.values.forEach { module ->
             module.uninitialize()
         }
         // After this clear, initializeEnabledModules finds nothing until modules are added again.
         moduleLifecycles.clear()
     }


     fun activityOnDestroy() {
         moduleLifecycles.values.forEach { module ->
             module.activityOnDestroy()
         }
     }
}
