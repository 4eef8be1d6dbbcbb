/*
 * Shows a screen asking for the storage permission. onCreateView inflates the layout, checks every
 * required child view and builds the binding. onViewCreated then wires the buttons according to
 * the current permission state, and onDestroyView clears the binding. The grant button always gets
 * a listener. The settings button and info view stay hidden unless the permission is already
 * granted.
 */
package app.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.databinding.PermissionLayoutBinding
import org.evteno.acid.MainActivity
import org.evteno.acid.R

class PermissionFragment : Fragment() {

	private var binding: PermissionLayoutBinding? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Local copy of the binding; this throws if onCreateView has not set it.
		val binding = binding!!

		binding.grantButton.setOnClickListener(PermissionRequestListener(this))

		// Checked each time the view is created, so a recreated view reflects the current grant
		// state.
		if (ContextCompat.checkSelfPermission(requireContext(), MainActivity.storagePermission) != PackageManager.PERMISSION_GRANTED) {
			// Without the permission only the grant path stays on screen, and the settings button
			// gets no listener.
			binding.settingsButton.visibility = View.GONE
			binding.infoView.visibility = View.GONE
		} else {
			binding.settingsButton.setOnClickListener(PermissionSettingsListener(this))
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.permission_layout, container, false)

		// Remembers the id of the view being looked up, for the error message
		var id = R.id.guideline_left
		// The guidelines and divider are only checked for presence; the first missing id ends the
		// chain and is named in the exception.
		if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
			id = R.id.guideline_right
			if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
				id = R.id.grant_button
				val grantButton = ViewBindings.findChildViewById<TextView>(view, id)
				if (grantButton != null) {
					id = R.id.settings_button
					val settingsButton = ViewBindings.findChildViewById<TextView>(view, id)
					if (settingsButton != null) {
						id = R.id.divider
						if (ViewBindings.findChildViewById<View>(view, id) != null) {
							id = R.id.info_view
							val infoView = ViewBindings.findChildViewById<View>(view, id)
							if (infoView != null) {
								// The root is cast to ConstraintLayout, which throws for any other
								// layout root.
								binding = PermissionLayoutBinding(view as ConstraintLayout, grantButton, settingsButton, infoView)

								return binding?.root
							}
						}
					}
				}
			}
		}

		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
	}

	/**
	 * Clearing the binding here stops the fragment from holding the destroyed views while it stays
	 * alive without a view.
	 */
	override fun onDestroyView() {
		super.onDestroyView()

		binding = null
	}
}
