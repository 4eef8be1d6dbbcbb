/*
 * Indexes instance factories by a key built from a definition's primary type, qualifier and scope.
 * saveFactory builds the key and passes it to saveMapping, which will not replace an existing key
 * unless override is set. Equality and hashing use only the random UUID id, so two registries with
 * the same contents are still unequal.
 */
package app.di.registry

import definition.MappingFactory
import instance.Factory
import instance.InstanceFactory
import java.util.UUID

class InstanceRegistry() {
    val id : String = UUID.randomUUID().toString()

    val instanceFactories = HashSet<InstanceFactory<*>>()

    /**
     * Mappings definitions indexing
     */
    val mappings = HashMap<String, Factory<*>>()

    val createdInstances = HashSet<Any>()

    val instanceLog = ArrayList<Any>()

    // The argument is not used.
    constructor(flags: Int) : this()

    /**
     * Save mapping relation with instance factory
     * @param mapping - indexed types
     * @param factory - instance factory
     * @param override
     */
    @PublishedApi
    internal fun saveMapping(mapping: String, factory: Factory<*>, override: Boolean) {
        // Without override a repeated key throws, so the first factory stored under a key is kept.
        if (!override && mappings.containsKey(mapping)) {
            DefinitionOverride.throwDefinitionOverride(factory, mapping)
        }
        mappings[mapping] = factory
    }

    /**
     * Save given factory in registry
     * [instanceFactory] - instance factory
     */
    @PublishedApi
    internal fun saveFactory(instanceFactory: InstanceFactory<*>) {
        val definition = instanceFactory.beanDefinition
        val qualifier = definition.qualifier
        val scope = definition.scopeQualifier
        val primaryIndex = MappingFactory.mappingOf(definition.primaryType, qualifier, scope)
        // Factories are saved here without override, so two definitions with the same type,
        // qualifier and scope cause a throw.
        saveMapping(primaryIndex, instanceFactory, false)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as InstanceRegistry

        if (this.id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
