package tasks

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after a denial: back to the idle screen.
 */
typealias DeniedRunnable = ReturnToIdleRunnable
