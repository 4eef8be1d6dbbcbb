/*
 * Shows a grid of bundled drawable images. onCreateView inflates the layout, checks that the
 * required child views exist and builds the binding. onViewCreated then fills the grid through a
 * WallpaperAdapter, and onDestroyView drops the binding. The Fragment lifecycle calls these in
 * that order, so the binding is valid only between onCreateView and onDestroyView.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.databinding.GalleryLayoutBinding
import app.wallpaper.WallpaperAdapter
import org.evteno.acid.R

class GalleryFragment : Fragment() {

	/**
	 * Non-null only while the view exists; holding it past onDestroyView would keep the destroyed
	 * view tree alive.
	 */
	private var binding: GalleryLayoutBinding? = null

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// Drawable ids in the order they are handed to the adapter, twenty in all.
		val resources = ArrayList<Int>()
		resources.add(R.drawable.img_alpinewhite)
		resources.add(R.drawable.img_city)
		resources.add(R.drawable.img_city_night)
		resources.add(R.drawable.img_clouds)
		resources.add(R.drawable.img_dazzling_waves)
		resources.add(R.drawable.img_direction)
		resources.add(R.drawable.img_grand_canyon)
		resources.add(R.drawable.img_green_hills)
		resources.add(R.drawable.img_inkyskull)
		resources.add(R.drawable.img_1)
		resources.add(R.drawable.img_2)
		resources.add(R.drawable.img_3)
		resources.add(R.drawable.img_4)
		resources.add(R.drawable.img_5)
		resources.add(R.drawable.img_6)
		resources.add(R.drawable.img_7)
		resources.add(R.drawable.img_8)
		resources.add(R.drawable.img_9)
		resources.add(R.drawable.img_10)
		resources.add(R.drawable.img_wilhelmshaven)

		// Both non-null assertions rely on the lifecycle: onCreateView has set the binding and the
		// fragment is attached here; otherwise this throws.
		binding!!.gridView.setAdapter(WallpaperAdapter(context!!, resources))
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.gallery_layout, container, false)

		// Remembers the id of the view being looked up, for the error message
		var id = R.id.guideline_left
		// The guidelines are only checked for presence and are not kept in the binding; the first
		// missing id stops the chain and is named in the exception below.
		if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
			id = R.id.guideline_right
			if (ViewBindings.findChildViewById<Guideline>(view, id) != null) {
				id = R.id.grid_view
				val gridView = ViewBindings.findChildViewById<GridView>(view, id)
				if (gridView != null) {
					// The cast assumes the layout root is a ConstraintLayout; any other root
					// throws ClassCastException.
					binding = GalleryLayoutBinding(view as ConstraintLayout, gridView)

					return binding?.root
				}
			}
		}

		throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
	}

	override fun onDestroyView() {
		super.onDestroyView()

		binding = null
	}
}
