package actions

import ui.ReturnToIdleRunnable

/**
 * Runs 2 s after a granted access: back to the idle screen.
 */
typealias GrantedRunnable = ReturnToIdleRunnable
