/*
 * Reads the version-two permanent-key server address from string resources, using the Context
 * resolved from the scope.
 */
package app.config

import android.content.Context
import org.evteno.acid.R
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ResourceStringV2Definition : (Scope, ParametersHolder) -> String {

    override fun invoke(scope: Scope, params: ParametersHolder) = scope.get<Context>(Context::class).getString(R.string.basePermanentKeyServerUrlV2)
}
