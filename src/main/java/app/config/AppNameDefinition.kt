/*
 * Supplies one fixed application name string each time its definition is resolved.
 */
package app.config

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppNameDefinition : (Scope, ParametersHolder) -> String {

    override fun invoke(scope: Scope, params: ParametersHolder) = "DemoApp"
}
