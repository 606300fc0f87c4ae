/*
 * Picks a module's lifecycle config from ZCManager's config by module id. It falls back to the
 * lifecycle's default when the entry is missing or is not a ModuleLifecycleConfig.
 */
package com.obleno.obfuscated.zcconfig

import com.ad.core.module.ModuleLifecycle
import com.ad.core.module.ModuleLifecycleConfig
import com.obleno.core.zc.ZCManager

internal object ModuleConfigResolver : (ModuleLifecycle<*>) -> ModuleLifecycleConfig {
	override fun invoke(lifecycle: ModuleLifecycle<*>): ModuleLifecycleConfig {
		return ZCManager.zcConfig.modules[lifecycle.moduleId] as? ModuleLifecycleConfig
			?: lifecycle.defaultConfiguration()
	}
}
