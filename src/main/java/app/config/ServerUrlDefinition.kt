/*
 * Returns a fixed server address literal each time its definition is resolved.
 */
package app.config

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class ServerUrlDefinition : (Scope, ParametersHolder) -> String {

    override fun invoke(scope: Scope, params: ParametersHolder) = "https://keyserver.example/"
}
