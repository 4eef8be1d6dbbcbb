/*
 * Keys of EventBus's listener map; RELOAD_VIEW is the only one.
 */
package app.eventbus

enum class EventKey {
    RELOAD_VIEW,
}
