package app.config

import android.content.Context
import org.evteno.acid.R

class ResourceStringDefinition : (I4.f_2, F4.a_2) -> String {

    /**
     * Needs a Context in the scope; the cast throws if the lookup yields none.
     */
    override fun invoke(scope: I4.f_2, params: F4.a_2) = (scope.a(Context::class) as Context).getString(R.string.basePermanentKeyServerUrl)
}
