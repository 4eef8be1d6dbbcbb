package actions

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after an unknown QR code: back to the idle screen.
 */
typealias UnknownQrRunnable = ReturnToIdleRunnable
