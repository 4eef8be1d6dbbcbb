package app.core

/** A component started with the app by androidx.startup (initialize is its create). */
typealias ComponentInitializer<T> = androidx.startup.Initializer<T>
