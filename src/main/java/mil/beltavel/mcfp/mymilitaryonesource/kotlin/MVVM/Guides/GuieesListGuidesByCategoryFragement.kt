/*
 * Shows the guides of the host's selected category as a list of names, read fresh from the
 * database each time the view is built. Back removes this overlay and reloads the categories tab.
 * A tap stores the chosen part of the list in the App object for the detail pager.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity

/**
 * The selected category's guides, laid over the categories list. A tap opens the detail pager at
 * that guide, followed by the category's later guides.
 */
class GuieesListGuidesByCategoryFragement : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_guides_list_by_category, container, false)
        // Works only inside guidesActivity, whose view model holds the selected category.
        val activity = activity as guidesActivity
        val category = activity.viewModel.selectedCategory
        val guides = activity.viewModel.getGuidesByCategory(category)
        view.findViewById<TextView>(R.id.category_name).text = category
        val list = view.findViewById<ListView>(R.id.listGuides)
        list.adapter = ArrayAdapter(activity, R.layout.layout_guides_list, R.id.guide, guides.map { it.guide })
        view.findViewById<Button>(R.id.button_back).setOnClickListener {
            // Removing this fragment first uncovers the main container before the categories list
            // is loaded again.
            activity.supportFragmentManager.beginTransaction().remove(this).commit()
            activity.loadCategories()
        }
        list.setOnItemClickListener { _, _, position, _ ->
            App.applicationContext().listGuides = guides.subList(position, guides.size).toMutableList()
            activity.viewModel.selectedGuide = guides[position].guide!!
            startActivity(Intent(activity, GuidesDetailActivity::class.java).putExtra("guide", activity.viewModel.selectedGuide))
            FirebaseUitlity.ContentCardSelected("MilLifeGuides", "MILLIFE GUIDES", activity.viewModel.selectedGuide, category, "view by category")
        }
        return view
    }
}
