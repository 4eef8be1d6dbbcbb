package app.reload

/** Reloads what it shows from the stored state. */
interface ReloadListener {
    fun reload()
}
