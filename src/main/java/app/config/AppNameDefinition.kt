package app.config

class AppNameDefinition : (I4.f_2, F4.a_2) -> String {

    /**
     * Returns a constant; scope and params are ignored.
     */
    override fun invoke(scope: I4.f_2, params: F4.a_2) = "DemoApp"
}
