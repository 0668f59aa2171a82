/*
 * Shows the benefits of the category selected in the host BenefitsActivity's view model as a list,
 * and opens a detail screen when one is tapped. The ListView's scroll state is read from the
 * fragment arguments in onCreate and restored in onCreateView once the adapter is set. It is saved
 * again on pause or on an item tap and handed to the activity. While the fragment is shown, the
 * activity's All and Categories buttons are hidden from accessibility; the back button shows them
 * again, removes the fragment and reloads the categories.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class BenefitsListByCategoryFragment : Fragment() {
    /**
     * Re-read from the view model in onCreateView and on each tap, and copied each time into
     * App.applicationContext().listBenefits.
     */
    var listBenefits : MutableList<Benefit> = ArrayList()

    private var benefitsCategoriesListView: ListView? = null
    private var benefitsCategoryListViewState: Parcelable? = null
    /**
     * One key serves both the argument bundle built in newInstance and the bundle passed to the
     * activity in setListState.
     */
    private var benefitsCategoryListViewTag = "BenefitsCategoryListState"
    companion object {
        @JvmStatic
        fun newInstance(param1: Parcelable) =
            BenefitsListByCategoryFragment().apply {
                arguments = Bundle().apply {
                    // Inside apply, the tag is the new instance's own property, so onCreate reads
                    // the state back under the same key.
                    putParcelable(benefitsCategoryListViewTag, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If no state was passed, this stays null and onCreateView skips the restore.
            benefitsCategoryListViewState = it.getParcelable(benefitsCategoryListViewTag)
        }
    }
    override fun onPause() {
        super.onPause()

        // Saves the state of the ListView.
        setListState()
    }
    fun setListState(){
        // Before onCreateView has run, the ListView is null, so a null state is stored and sent to
        // the activity.
        benefitsCategoryListViewState = benefitsCategoriesListView?.onSaveInstanceState()
        val bundle = Bundle()
        // The host must be a BenefitsActivity; the cast here and in onCreateView throws otherwise.
        bundle.putParcelable(benefitsCategoryListViewTag, benefitsCategoryListViewState)
        (activity as BenefitsActivity).setBenefitsCategoryListState(bundle)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_benefits_llst_by_category, container, false)
        benefitsCategoriesListView = view.findViewById(R.id.listBenefits)
        val activity = (activity as BenefitsActivity)
        val all = activity.findViewById<TextView>(R.id.buttonAll)
        // These buttons belong to the activity, so they stay hidden from screen readers while this
        // overlay is showing.
        all?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        val categories = activity.findViewById<TextView>(R.id.buttonCategories)
        categories?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
        listBenefits = activity.viewModel.getBenifitsByCategory(activity.viewModel.selectedCategory)
        App.applicationContext().listBenefits = listBenefits
              Log.d("benefitsList",listBenefits.toString() )
        view.findViewById<TextView>(R.id.category_name).text = activity.viewModel.selectedCategory
        /* build adapter */
        val adapter =  BenefitsListAdapter(activity.applicationContext, activity.viewModel.getBenifitsByCategory(activity.viewModel.selectedCategory))
        view.findViewById<ListView>(R.id.listBenefits).adapter = adapter

        // Restores the previously saved list state, if any.
        if (benefitsCategoryListViewState != null && benefitsCategoriesListView != null) {

            // Runs after the adapter is attached, so the list has rows to restore its position
            // against.
            benefitsCategoriesListView?.onRestoreInstanceState(benefitsCategoryListViewState);

        }
        view.findViewById<Button>(R.id.button_back).setOnClickListener {
            //remove overlay fragment
            val all = activity.findViewById<TextView>(R.id.buttonAll)
            all?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            val categories = activity.findViewById<TextView>(R.id.buttonCategories)
            categories?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            val transaction = activity.supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                R.anim.slide_up, R.anim.slide_down)
            transaction
                .remove(this).commit()
            // Runs after the removal is committed, so the activity goes back to showing the
            // category list.
            activity.loadCategories()
        }
        view.findViewById<ListView>(R.id.listBenefits).setOnItemClickListener { parent, view, position, id ->
            var selectedIndex = 0
            // Re-read at tap time so the index found below matches the list that is shared with
            // the detail screen.
            listBenefits = activity.viewModel.getBenifitsByCategory(activity.viewModel.selectedCategory)
            App.applicationContext().listBenefits = listBenefits
            val selected = view.findViewById<TextView>(R.id.Title).text
            activity.viewModel.selectedBenefit = selected.toString()
            var next = 0

            // Finds the first benefit whose name equals the tapped row's title; with no match,
            // selectedIndex stays 0 and the whole list is kept. For example, with [A, B, C] and B
            // tapped, the index is 1 and the shared list becomes [B, C].
            for (item in listBenefits) {
                if (item.benefit == activity.viewModel.selectedBenefit) {
                    selectedIndex = next
                    break
                }
                next++
            }
            // Removing the elements before the selected element
            var newList: MutableList<Benefit> = mutableListOf<Benefit>()
            // The shared list was just set to listBenefits, so this copies from the selected item
            // to the end.
            for (i in (selectedIndex..App.applicationContext().listBenefits.size-1)) {
                newList.add(App.applicationContext().listBenefits[i])
            }
            App.applicationContext().listBenefits = newList
            // Saves the scroll position before leaving, so it can be restored when this list is
            // shown again.
            setListState()
            val intent = Intent (this@BenefitsListByCategoryFragment.activity, BenefitsDetailActivity::class.java)
            intent.putExtra("benefit", activity.viewModel.selectedBenefit)
            // The index counts positions in the full category list, while the shared list now
            // starts at the selected benefit.
            intent.putExtra("index", selectedIndex)
            this@BenefitsListByCategoryFragment.activity?.startActivity(intent)
            // Logs the selection with the benefit name and its category.
            FirebaseUitlity.ContentCardSelected("Benefits","BENEFIT",activity.viewModel.selectedBenefit,activity.viewModel.selectedCategory,"view by category")
        }
        return view;
    }

    /** Defining a Benefits List Adapter */
    class BenefitsListAdapter(context: Context, list : List<Benefit>) : BaseAdapter() {
        /**
         * Set once from the constructor's list; rows are built by position from it.
         */
        var benefits: List<Benefit> = listOf()
        var context: Context? = context


        init {
            this.benefits = list
        }

        override fun getCount(): Int {
            return benefits.size
        }
        override fun getItem(position: Int): Any {
            return benefits[position]
        }
        override fun getItemId(position: Int): Long {
            // Row ids are simply the row positions.
            return position.toLong()
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            /* create each list item */
            val benefit = benefits[position]


            // The context comes from the constructor and is never set to null here, so the !! does
            // not throw.
            val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Each call inflates a new row and fills Title and description; the item click handler
            // matches the Title text against benefit names.
            val view = layoutInflater.inflate(R.layout.layout_benefits, parent, false)

            view.findViewById<TextView>(R.id.Title).text = benefit.benefit
            view.findViewById<TextView>(R.id.description).text = benefit.shortDescription




            return view
        }
    }
}
