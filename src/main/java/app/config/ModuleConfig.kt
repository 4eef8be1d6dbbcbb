/*
 * Registers four String singletons in a Koin module, each under its own string qualifier in the
 * root scope. Two are fixed values: an application name and a time-key server address. The other
 * two are server addresses read from Android string resources. Each definition pairs a qualifier
 * with a function object that produces the value, and a value is only built when it is first
 * looked up. The two resource-backed values need a Context that can be resolved from the scope at
 * that time.
 */
package app.config

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier._q

/** Koin's root scope qualifier; ScopeRegistry keeps its own internal. */
private val rootScopeQualifier = _q("_root_")

@OptIn(KoinInternalApi::class)
class ModuleConfig : (Module) -> Unit {

    // Each step wraps the module in a Pair and passes only the module on through let, so the four
    // registrations run in this order against the same module.
    override fun invoke(registry: Module) {
        // Kind.Singleton with SingleInstanceFactory means one value per container, built on the
        // first lookup and reused after that; the qualifier keeps it apart from the other String
        // entries.
        Pair(
            registry,
            registry.indexPrimaryType(
                SingleInstanceFactory(
                    BeanDefinition(
                        rootScopeQualifier,
                        String::class,
                        StringQualifier("applicationName"),
                        AppNameDefinition(),
                        Kind.Singleton,
                        emptyList()
                    )
                )
            )
        ).let {
            // A fixed address; its distinct qualifier means it does not clash with the name entry,
            // even though both are String.
            Pair(
                it.first,
                it.first.indexPrimaryType(
                    SingleInstanceFactory(
                        BeanDefinition(
                            rootScopeQualifier,
                            String::class,
                            StringQualifier("baseTimeKeyServerUrl"),
                            ServerUrlDefinition(),
                            Kind.Singleton,
                            emptyList()
                        )
                    )
                )
            )
        }.let {
            // Built from resources, so resolving this fails if no Context definition can be
            // reached from the root scope.
            Pair(
                it.first,
                it.first.indexPrimaryType(
                    SingleInstanceFactory(
                        BeanDefinition(
                            rootScopeQualifier,
                            String::class,
                            StringQualifier("basePermanentKeyServerUrl"),
                            ResourceStringDefinition(),
                            Kind.Singleton,
                            emptyList()
                        )
                    )
                )
            )
        }.let {
            // Same Context requirement as the previous entry, but reads a different resource under
            // its own qualifier.
            Pair(
                it.first,
                it.first.indexPrimaryType(
                    SingleInstanceFactory(
                        BeanDefinition(
                            rootScopeQualifier,
                            String::class,
                            StringQualifier("basePermanentKeyServerUrlV2"),
                            ResourceStringV2Definition(),
                            Kind.Singleton,
                            emptyList()
                        )
                    )
                )
            )
        }
    }
}
