package app.eventbus

import app.reload.ReloadListener

/** Holds one listener per event; the wallpaper grid registers itself to reload its checkmarks. */
object EventBus {
    val listeners: MutableMap<EventKey, ReloadListener> = HashMap()

    /** Tells the RELOAD_VIEW listener, if any, to reload. */
    fun dispatch() {
        listeners[EventKey.RELOAD_VIEW]?.reload()
    }
}
