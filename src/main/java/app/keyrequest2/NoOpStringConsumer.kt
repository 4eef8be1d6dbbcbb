package app.keyrequest2

/** Callback that ignores the given string. */
class NoOpStringConsumer : (String) -> Unit {
    /**
     * The body is empty, so the string is dropped with no side effects.
     */
    override fun invoke(it: String) { }
}
