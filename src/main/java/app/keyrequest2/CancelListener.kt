package app.keyrequest2

import ui.DialogCancelListener

/** Closes the permission dialog. */
typealias CancelListener = DialogCancelListener
