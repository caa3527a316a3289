/*
 * Process-wide registry mapping a class to an implementation, held either as a fixed instance or
 * through a provider. Registering one form for a class drops the other, so the latest registration
 * wins. getSupport asks a registered provider on every call and caches a non-null answer.
 * Otherwise it returns the stored instance or null. One lock guards both maps.
 */
package com.youzan.mobile.ebizcore.support

class CoreSupport {
    interface SupportProvider<SUPPORT> {
        fun provideSupport(): SUPPORT?
    }

    companion object {
        @JvmStatic
        fun <SUPPORT : Any, SUPPORTIMPL : SUPPORT> registerSupport(supportCls: Class<SUPPORT>, support: SUPPORTIMPL) {
            synchronized(lock) {
                supportInstances[supportCls] = support
                if (supportProviders.containsKey(supportCls)) {
                    supportProviders.remove(supportCls)
                }
            }
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <SUPPORT> getSupport(supportCls: Class<SUPPORT>): SUPPORT? {
            synchronized(lock) {
                var support: SUPPORT? = null
                if (supportInstances.containsKey(supportCls)) {
                    support = supportInstances[supportCls] as? SUPPORT
                }
                if (supportProviders.containsKey(supportCls)) {
                    // The provider's answer overrides any cached instance. If it returns null, the
                    // call returns null even though an earlier answer stays cached.
                    support = (supportProviders[supportCls] as? SupportProvider<SUPPORT>)?.provideSupport()
                    if (support != null) {
                        supportInstances[supportCls] = support
                    }
                }
                return support
            }
        }

        @JvmStatic
        fun <SUPPORT : Any, SUPPORTIMPL : SUPPORT> registerProvider(supportCls: Class<SUPPORT>, supportImpl: SUPPORTIMPL) {
            // Wraps the fixed object in a provider that always returns it, so each getSupport call
            // copies it into the instance map.
            registerProvider(supportCls, object : SupportProvider<SUPPORTIMPL> {
                override fun provideSupport(): SUPPORTIMPL? {
                    return supportImpl
                }
            })
        }

        @JvmStatic
        fun <SUPPORT : Any, SUPPORTIMPL : SUPPORT> registerProvider(supportCls: Class<SUPPORT>, provider: SupportProvider<SUPPORTIMPL>) {
            synchronized(lock) {
                supportProviders[supportCls] = provider
                if (supportInstances.containsKey(supportCls)) {
                    supportInstances.remove(supportCls)
                }
            }
        }

        private val lock = Any()
        private val supportInstances: MutableMap<Class<*>, Any> = LinkedHashMap()

        private val supportProviders: MutableMap<Class<*>, SupportProvider<out Any?>> = LinkedHashMap()
    }
}
