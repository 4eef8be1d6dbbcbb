package app.config

/**
 * Registers four String definitions with the given registry, each told apart by its name.
 */
class ModuleConfig : (E4.a_2) -> Unit {

    override fun invoke(registry: E4.a_2) {
        // Each step registers one definition and passes the same registry on as the Pair's first
        // value; the second value is never read.
        Pair(
            registry,
            registry.a(
                C4.c_2(
                    B4.a_2(
                        H4.b_2.c,
                        String::class,
                        G4.a_2("applicationName"),
                        AppNameDefinition(),
                        emptyList()
                    )
                )
            )
        ).let {
            Pair(
                it.first,
                it.first.a(
                    C4.c_2(
                        B4.a_2(
                            H4.b_2.c,
                            String::class,
                            G4.a_2("baseTimeKeyServerUrl"),
                            ServerUrlDefinition(),
                            emptyList()
                        )
                    )
                )
            )
        }.let {
            // The permanent key server entries read string resources and so need a Context; the
            // other two are constants.
            Pair(
                it.first,
                it.first.a(
                    C4.c_2(
                        B4.a_2(
                            H4.b_2.c,
                            String::class,
                            G4.a_2("basePermanentKeyServerUrl"),
                            ResourceStringDefinition(),
                            emptyList()
                        )
                    )
                )
            )
        }.let {
            Pair(
                it.first,
                it.first.a(
                    C4.c_2(
                        B4.a_2(
                            H4.b_2.c,
                            String::class,
                            G4.a_2("basePermanentKeyServerUrlV2"),
                            ResourceStringV2Definition(),
                            emptyList()
                        )
                    )
                )
            )
        }
    }
}
