package actions

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after a QR for a key type already stored: back to the idle screen.
 */
typealias AlreadyPresentRunnable = ReturnToIdleRunnable
