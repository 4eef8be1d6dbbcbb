package app.config

class ServerUrlDefinition : (I4.f_2, F4.a_2) -> String {

    /**
     * Fixed URL; scope and params are not consulted.
     */
    override fun invoke(scope: I4.f_2, params: F4.a_2) = "https://keyserver.example/"
}
