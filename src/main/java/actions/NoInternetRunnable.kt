package actions

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after the no-network error of the QR scan: back to the idle screen.
 */
typealias NoInternetRunnable = ReturnToIdleRunnable
