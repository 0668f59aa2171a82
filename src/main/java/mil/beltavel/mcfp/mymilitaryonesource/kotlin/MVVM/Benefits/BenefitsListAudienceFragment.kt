/*
 * Shows the benefits for the user's stored audience and branch as an alphabetical list, with a
 * letter header row before each new first letter and a fast-scroll index over A to Z. onCreateView
 * asks the BenefitsActivity view model for the benefits. getBenefitListItems then mixes header
 * rows and benefit rows, and BenefitsListAdapter draws them and maps index letters to header
 * positions. Tapping a benefit cuts the app-wide benefit list down to that benefit and all after
 * it, then opens the detail screen. The ListView scroll state travels in a Bundle under one key:
 * it arrives through the fragment arguments and is handed back to the activity on pause and on
 * each tap.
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
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.util.Locale
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.IndexableListView
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.StringMatcher
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * A simple [Fragment] subclass.
 * Use the [BenefitsListAudienceFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class BenefitsListAudienceFragment : Fragment(){

    private var benefitsListView: ListView? = null
    /**
     * Saved ListView state. onCreate reads it from the arguments, onCreateView restores it when it
     * is not null, and setListState replaces it.
     */
    private var param1 : Parcelable? = null
    private var personal : Boolean = false
    /**
     * Maps each letter A to Z to the position of its header row, or -1 while the letter has no
     * header. getBenefitListItems fills it and may add keys for first characters outside A to Z.
     */
    private val alphaMap = mutableMapOf<String, Int>()

    /**
     * The same key is used for the fragment arguments and for the bundle handed to the activity.
     */
    private val benefitsListViewAudienceTag = "BenefitsListState"
    /**
     * Read once when the fragment object is built, so a preference changed later is only seen by a
     * new instance.
     */
    var audience =  PreferencesUtil.getValueString("USER_DESCRIPTION").toString()

    var branch = PreferencesUtil.getValueString("branch").toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getParcelable(benefitsListViewAudienceTag)
        }

        // Codes 65 to 90 are the characters A to Z, so every letter starts with no header.
        var cArry = (65..90).toList()
        cArry.forEach {
            alphaMap.put("${Char(it)}",-1)
        }
    }

    override fun onPause() {
        super.onPause()
        setListState()
    }

    /**
     * Captures the list's current scroll state and hands it to the host BenefitsActivity under the
     * key onCreate reads, so a fragment created from that bundle opens at the same place.
     */
    fun setListState() {
        param1 = benefitsListView?.onSaveInstanceState()
        val bundle = Bundle()
        bundle.putParcelable(benefitsListViewAudienceTag, param1)
        (activity as BenefitsActivity).setBenefitsListAudienceState(bundle)
    }


    override fun onCreateView(
        inflater: LayoutInflater,container : ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_benefits_list, container, false)
        benefitsListView = view.findViewById(R.id.listAllBenefits)

        val benefitsActivity = activity as BenefitsActivity
        Log.d("personal",personal.toString())
        // Rows are built from the benefits filtered by audience and branch, and the same filtered
        // list is stored app-wide.
        val benefitListItems = getBenefitListItems(benefitsActivity.viewModel.getBenefitsbyAudience(audience, branch))
        var benList = benefitsActivity.viewModel.getBenefitsbyAudience(audience, branch)
        App.applicationContext().listBenefits = benList
        val adapter = BenefitsListAdapter(benefitsActivity.applicationContext, benefitListItems)
        view.findViewById<IndexableListView>(R.id.listAllBenefits).adapter = adapter
        view.findViewById<IndexableListView>(R.id.listAllBenefits).isFastScrollEnabled = true

        // Restoring after the adapter is set lets the ListView return to the saved scroll
        // position.
        if(param1 != null){
            benefitsListView?.onRestoreInstanceState(param1)
        }

        view.findViewById<IndexableListView>(R.id.listAllBenefits).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                benList = benefitsActivity.viewModel.allBenefits
                App.applicationContext().listBenefits = benList
                // Rows whose layout has no Title view do nothing when tapped.
                if (view.findViewById<TextView>(R.id.Title) != null) {
                    benefitsActivity.viewModel.selectedBenefit = view.findViewById<TextView>(R.id.Title).text.toString()
                    Log.d("selected1", benefitsActivity.viewModel.selectedBenefit)

                    // start at the selected benefit, or at the first one if it is not found
                    var x = 0
                    for ((index, benefit) in App.applicationContext().listBenefits.withIndex()){
                        if(benefit.benefit==view.findViewById<TextView>(R.id.Title).text.toString()){
                            x = index
                            break
                        }
                    }

                    // Keeps the matched benefit and all after it. With 5 benefits and a match at
                    // index 2, newList holds indices 2, 3 and 4; with no match it copies all 5.
                    var y = App.applicationContext().listBenefits.size
                    var newList = emptyList<Benefit>().toMutableList()
                    for (z in x..y-1){
                        newList.add(App.applicationContext().listBenefits[z])
                    }

                    App.applicationContext().listBenefits = newList

                    // Saving before leaving lets the list come back at the same scroll position.
                    setListState()

                    val intent = Intent(activity, BenefitsDetailActivity::class.java)
                    benefitsActivity.viewModel.selectedBenefit = view.findViewById<TextView>(R.id.Title).text.toString()
                    // The detail screen receives the tapped title under the key benefit.
                    intent.putExtra("benefit", benefitsActivity.viewModel.selectedBenefit)
                    activity?.startActivity(intent)

                    FirebaseUitlity.ContentCardSelected("Benefits", "BENEFIT", benefitsActivity.viewModel.selectedBenefit, "", "view all")

                }
            }

        return view

    }

    companion object {

        /**
         * Puts the saved list state under the key onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: Parcelable?, param2: Parcelable?) =
            BenefitsListAudienceFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(benefitsListViewAudienceTag, param1)
                }
            }
    }

    /**
     * Builds rows in input order and adds a header whenever the uppercased first character differs
     * from the previous benefit's. Position is the row's index in the result. For Apple, Art, Boat
     * it gives A at 0, Apple at 1, Art at 2, B at 3 and Boat at 4, with A mapped to 0 and B to 3.
     * The input must be sorted by first letter to get one header per letter. Benefits with a null
     * or blank name are skipped and take no position.
     */
    fun getBenefitListItems(benefits: List<Benefit>): List<BenefitListItem> {
        val listItems = ArrayList<BenefitListItem>()
        var previousLetter: String? = null
        var count = 0
        benefits.indices.forEach { i ->
            val benefitPos = count
            val benefit = benefits[i]
            var firstLetter = benefit.benefit
            if (firstLetter.isNullOrBlank()) {
                return@forEach
            }
            firstLetter = firstLetter.substring(0, 1).uppercase(Locale.getDefault())

            // if it's a new section, add a new section item to the list
            if (previousLetter != firstLetter) {
                previousLetter = firstLetter

                // create a list item with the pos
                val listItem = BenefitListItem(benefitPos, true, null, previousLetter)
                listItems.add(listItem)
                // add position to Map
                alphaMap[firstLetter] = benefitPos
                // increase the count because we have added another item
                count++
            }
            // create a list item with the pos
            val listItem = BenefitListItem(count, false, benefit, null)
            listItems.add(listItem)
            // increase the count before next iteration
            count++
        }
        return listItems
    }

    /**
     * Serves the mixed header and benefit rows to the IndexableListView and answers its letter
     * index lookups.
     */
    class BenefitsListAdapter(
        var context: Context,
        var listItems: List<BenefitListItem>
    ) : BaseAdapter(), SectionIndexer {

        override fun getCount(): Int {
            return listItems.size
        }

        override fun getItem(position: Int): BenefitListItem {
            return listItems[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Inflates a new row on every call, choosing the header layout or the benefit layout by
         * IsSection.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = listItems[position]
            val view: View
            // is it a section item
            if (item.IsSection) {
                // set the section item layout to view
                view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_list_section, parent, false)
                // the item is a section. the textview that holds the letter
                view.findViewById<TextView>(R.id.section_title).text = item.SectionTitle
            } else {
                // item is a normal
                view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_benefits, parent, false)
                val benefitObject = item.BenefitObject
                view.findViewById<TextView>(R.id.Title).text = benefitObject?.benefit
                view.findViewById<TextView>(R.id.description).text = benefitObject?.shortDescription

            }
            return view
        }

        var mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        /**
         * Returns the 26 letters A to Z as the index shown by the fast scroller.
         */
        override fun getSections(): Array<String?> {
            val sections = arrayOfNulls<String>(mSections.length)
            for (i in mSections.indices) sections[i] = mSections[i].toString()
            return sections
        }

        /**
         * Starts at the requested letter and walks back toward A. It returns the index of the
         * first row whose SectionTitle StringMatcher.match pairs with that letter. So when no row
         * matches C, the position found for B, or else A, is used, and 0 when no letter matches.
         * Benefit rows pass a null SectionTitle.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            for (i in sectionIndex downTo 0) {
                for (j in 0 until count) {
                    if (StringMatcher.match(
                            getItem(j).SectionTitle,
                            mSections[i].toString() + ""
                        )
                    ) {
                        return j
                    }
                }
            }
            return 0
        }

        /**
         * Always reports the first section, whatever the position.
         */
        override fun getSectionForPosition(position: Int): Int {
            return 0
        }
    }
    /**
     * A header row has IsSection true, a SectionTitle and no BenefitObject. A benefit row has
     * IsSection false, a BenefitObject and no SectionTitle.
     */
    data class BenefitListItem(var Position: Int, var IsSection:Boolean,var BenefitObject:Benefit?,
                               var SectionTitle: String?)
}
