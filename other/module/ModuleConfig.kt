/*
 * Supplies a value selected by kind, with shared instances for kinds 1 to 3. The companion's
 * invoke runs a declaration block with a new InstanceRegistry(0) as its receiver.
 */
package module

import com.google.android.gms.internal.measurement.G5
import flags.ValueSupplier
import app.di.registry.InstanceRegistry

class ModuleConfig(@JvmField val kind: Int): ValueSupplier {

    companion object {
        @JvmField
        val VALUE_1: ModuleConfig = ModuleConfig(1)
        @JvmField
        val VALUE_2: ModuleConfig = ModuleConfig(2)
        @JvmField
        val VALUE_3: ModuleConfig = ModuleConfig(3)

        @JvmStatic
        operator fun invoke(moduleDeclaration: InstanceRegistry.() -> Unit) =
            InstanceRegistry(0).apply(moduleDeclaration)
    }

    /**
     * Kinds 1 and 2 convert their reading to Int, while VALUE_3 and any other kind take the else
     * branch unconverted.
     */
    override  fun value(): Any? = when(kind) {
        1 -> G5.b.get().C().toInt()
        2 -> G5.b.get().b0().toInt()
        else -> G5.b.get().K()
    }
}
