package tasks

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after an accepted request (the reader checks the key): back to the idle screen.
 */
typealias KeyCheckingRunnable = ReturnToIdleRunnable
