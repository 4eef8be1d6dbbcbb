package app.keyrequest2

import ui.DialogCancelListener

/** Closes the delete dialog and keeps the key. */
typealias CancelClickListener = DialogCancelListener
