package app.keyrequest2

/** How much SettingsActivity shows: EXTENDED adds the list of stored keys. */
enum class KeyRequestScope {
    EXTENDED,
}
