package app.config

import android.content.Context
import org.evteno.acid.R

class ResourceStringV2Definition : (I4.f_2, F4.a_2) -> String {

    /**
     * Same as the first permanent entry but reads the V2 string resource.
     */
    override fun invoke(scope: I4.f_2, params: F4.a_2) = (scope.a(Context::class) as Context).getString(R.string.basePermanentKeyServerUrlV2)
}
