package actions

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after a key request's result: back to the idle screen, which now shows the stored keys.
 */
typealias ResultDisplayRunnable = ReturnToIdleRunnable
