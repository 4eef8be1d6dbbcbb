/*
 * Throws Koin's DefinitionOverrideException naming the bean definition and the mapping key. The
 * Nothing return type lets callers treat the call as ending their control flow.
 */
package app.di.registry

import instance.Factory
import org.koin.core.error.DefinitionOverrideException

object DefinitionOverride {
    @JvmStatic
    @PublishedApi
    internal fun throwDefinitionOverride(factory: Factory<*>, mapping: String): Nothing {
        throw DefinitionOverrideException("Already existing definition for ${factory.beanDefinition} at $mapping")
    }
}
