/*
 * Shows the benefit category names from the hosting activity's view model in a ListView, one
 * inflated row per name. Tapping a row stores that name as the view model's selected category,
 * logs an analytics event and asks the activity to load benefits for it. The fragment then saves
 * the list's scroll state into a Bundle for the activity and removes itself with slide animations.
 * The saved state comes back through newInstance's arguments: onCreate reads it and onCreateView
 * restores it once the adapter is attached. The host must be a BenefitsActivity, because every use
 * of it casts to that type.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * File-level, so every instance of this fragment shares it; onCreate overwrites it only when
 * arguments are present.
 */
private var benefitsCategoryListViewState: Parcelable? = null
private var benefitsCategoryListViewTag = "BenefitsCategoryListState"
/**
 * A simple [Fragment] subclass.
 * Use the [BenefitsCategoriesListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BenefitsCategoriesListFragment : Fragment() {

    private var benefitsCategoriesListView: ListView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Yields null when the key is missing or was stored as null, and onCreateView then
            // skips restoring.
            benefitsCategoryListViewState = it.getParcelable(benefitsCategoryListViewTag)
        }


    }

    /**
     * Captures the ListView's scroll and selection state and hands it to the host under
     * benefitsCategoryListViewTag, so a later newInstance call can pass it back; if the view is
     * already null, the saved state becomes null.
     */
    fun setListState() {
        benefitsCategoryListViewState = benefitsCategoriesListView?.onSaveInstanceState()
        val b =  Bundle()
        b.putParcelable(benefitsCategoryListViewTag, benefitsCategoryListViewState)
        val benefits = (activity as BenefitsActivity)
        benefits.setBenefitsCategoryListState(b)
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.fragment_benefits_categories_list, container, false)
        benefitsCategoriesListView = view.findViewById(R.id.listBenefits)

        val benefitsActivity = (activity as BenefitsActivity);

        val context: Context = benefitsActivity.applicationContext;

        // The rows are exactly this list, in its order; an empty list gives an empty ListView.
        val categories = benefitsActivity.viewModel.getCategories();
        val categoriesAdapter = CategoriesAdapter(context, categories)
        val benefitsList = view.findViewById<ListView>(R.id.listBenefits)
        benefitsList.adapter = categoriesAdapter

        // Restores only when some state was saved, after the adapter has been attached above.
        if (benefitsCategoryListViewState != null) {
            if (view?.findViewById<ListView>(R.id.listBenefits) != null) {
                benefitsCategoriesListView?.onRestoreInstanceState(benefitsCategoryListViewState)
            }
        }

        // The category is read back from the clicked row's TextView, the same view id that
        // CategoriesAdapter.getView fills.
        benefitsList .setOnItemClickListener { _, it, _, _ ->
            benefitsActivity.viewModel.selectedCategory = it.findViewById<TextView>(R.id.category).text.toString();

            FirebaseUitlity.browseCategorySelected("benefits", "benefit", it.findViewById<TextView>(R.id.category).text.toString());

            benefitsActivity.loadBenefitsByCategory()
            // Runs before the removal below, while the list view still exists, so that real state
            // is saved.
            setListState();
            val ft =  benefitsActivity.supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);


            ft.remove(this).commit()
        }

        return view;


    }


    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Saved list view state to restore.
         * @return A new instance of fragment BenefitsCategoriesListFragment.
         */


        @JvmStatic
        fun newInstance(param1: Parcelable?) =
            BenefitsCategoriesListFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(benefitsCategoryListViewTag, param1)
                }
            }
    }

    /**
     * Inflates a fresh row for every position without reusing convertView; getItem returns the
     * category string and getItemId returns the position.
     */
    class CategoriesAdapter : BaseAdapter {
        var categoriesList : List<String> = emptyList()
        var context: Context? = null

        constructor(context: Context, list: List<String>){
            this.context = context
            categoriesList = list;

        }

        override fun getCount(): Int {
            return (categoriesList.size);
        }

        override fun getItem(position: Int): Any {
            return categoriesList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val category = categoriesList[position]

            // The only constructor sets context, so the non-null assertion holds for adapters
            // built through it.
            val li: LayoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val gridView: View = li.inflate(R.layout.layout_categories_gridview, parent, false)
            val categoryTextView = gridView.findViewById<TextView>(R.id.category)
            categoryTextView.text = category



            return gridView;
        }
    }
}
