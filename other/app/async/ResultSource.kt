/*
 * Serves values and objects on demand. Each instance picks, by its code, one of four suppliers in
 * get(), and create() returns a new empty insertion-ordered set. The companion picks a style by
 * type, pushes the summed elevation of a view's ancestors into a drawable, maps an ordinal to a
 * value, and suspends on a future until it completes.
 */
package app.async

import android.view.View
import com.google.android.gms.internal.measurement.G5
import com.google.android.gms.internal.measurement.N5
import com.google.android.gms.internal.measurement.O5
import com.google.android.gms.internal.measurement.v6
import flags.PropertyKeys
import flags.ValueSupplier
import futures.ObservableFuture
import java.util.LinkedHashSet
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.suspendCancellableCoroutine
import objects.ObjectFactory
import viewsupport.ViewHelper

class ResultSource(val resultSource: Int) : ObjectFactory, ValueSupplier {
    companion object {
        @JvmField
        val BOOLEAN_SOURCE = ResultSource(4)
        @JvmField
        val FIRST_LIST_SOURCE = ResultSource(5)
        @JvmField
        val SECOND_LIST_SOURCE = ResultSource(6)
        @JvmField
        val DEFAULT_LIST_SOURCE = ResultSource(7)

        @JvmStatic
        fun createStyle(type: Int): Style {
            if (type != 0) {
                if (type != 1) {
                    return DefaultStyle()
                }
                return AlternateStyle()
            }
            return DefaultStyle()
        }

        // Sums the elevation of all parent views into the drawable's state
        @JvmStatic
        fun set(view: View, drawable: ElevatedDrawable) {
            val overlay = drawable.state.overlay
            if (overlay != null && overlay.enabled) {
                // The loop walks up while the parent is a View, so two ancestors at elevations 2
                // and 3 give an offset of 5.
                var offset = 0f
                var parent = view.parent
                while (parent is View) {
                    ViewHelper.viewMap
                    offset += ViewHelper.Impl.getElevation(parent)
                    parent = parent.getParent()
                }

                val state = drawable.state
                // The update runs only when the sum differs from the stored one, so calls with an
                // unchanged tree skip it.
                if (state.parentElevation != offset) {
                    state.parentElevation = offset
                    drawable.updateElevation()
                }
            }
        }

        @JvmStatic
        fun fromOrdinal(ordinal: Int): Int {
            val values = intArrayOf(1, 2, 3, 4, 5, 6)
            for (i in 0 until 6) {
                val value = values[i]
                val index = value - 1
                if (value == 0) {
                    throw NullPointerException()
                }
                if (index == ordinal) {
                    return value
                }
            }
            return 1
        }

        @JvmStatic
        suspend fun awaitFuture(future: ObservableFuture): Any? {
            try {
                if (future.isDone) {
                    return androidx.concurrent.futures.a_2.getUninterruptibly(future)
                }
            } catch (e: ExecutionException) {
                // The ExecutionException is unwrapped so the caller sees the failure's own cause.
                throw e.cause!!
            }
            return suspendCancellableCoroutine { cont ->
                val value = androidx.concurrent.futures.f_2(future, cont)
                future.addListener(value, androidx.concurrent.futures.c_2.INSTANCE)
                cont.invokeOnCancellation(androidx.concurrent.futures.d_2(future))
            }
        }
    }

    override fun create(): Any {
        return LinkedHashSet<Any?>()
    }

    override fun get(): Any {
        // Codes 4, 5 and 6 each select a supplier; any other code, including 7, falls to the last
        // branch.
        when (resultSource) {
            4 -> {
                val value = (N5.b.a.a as O5).zza()
                return value
            }

            5 -> {
                PropertyKeys.all
                return G5.b.get().V()
            }

            6 -> {
                PropertyKeys.all
                return G5.b.get().k()
            }

            else -> {
                PropertyKeys.all
                return v6.b.get().z()
            }
        }
    }
}
