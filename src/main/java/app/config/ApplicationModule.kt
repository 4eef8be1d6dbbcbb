package app.config

import org.koin.dsl.module

/**
 * The app's Koin module: the four named Strings that ModuleConfig registers.
 */
val applicationModule = module(moduleDeclaration = ModuleConfig())
