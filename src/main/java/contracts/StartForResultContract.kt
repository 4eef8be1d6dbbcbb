package contracts

import androidx.activity.result.contract.ActivityResultContracts

/** Picks one image from the phone's media; the result is its Uri, or null when cancelled. */
class StartForResultContract : ActivityResultContracts.PickVisualMedia()
