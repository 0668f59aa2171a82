/*
 * Shows every benefit in an alphabetical list where a header row comes before each run of benefits
 * sharing a first letter, and a letter index jumps to those headers. getBenefitListItems flattens
 * the view model's benefits into header and benefit rows for BenefitsListAdapter, which picks a
 * row layout for each. The list's scroll state is read from the fragment arguments in onCreate,
 * restored once the adapter is attached, and handed back to BenefitsActivity on pause and before
 * opening a detail. A click on a benefit row trims the app-wide listBenefits so it starts at that
 * benefit, then opens BenefitsDetailActivity.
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

private val ARG_PARAM1:String = "param1"
private val ARG_PARAM2 : String = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BenefitsListAllFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BenefitsListAllFragment : Fragment() {
    private var benefitsListView: ListView? = null
    private var benefitsListViewState: Parcelable? = null
    /**
     * Bundle key used both by newInstance when writing the saved list state and by onCreate and
     * setListState.
     */
    private val benefitsListViewTag = "BenefitsListState"
    /**
     * Maps a section letter to its header row position; every letter A to Z starts at -1 and keeps
     * it when no benefit begins with that letter.
     */
    private val alphaMap: MutableMap<String , Int> =  LinkedHashMap()
    /**
     * One row of the flattened list, either a header carrying SectionTitle or a benefit carrying
     * BenefitObject, the other field left null.
     */
    data class BenefitListItem(
        var Position:Int,
        var IsSection:Boolean, //false if BENEFITS
        var BenefitObject:Benefit?,
        var SectionTitle:String?
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            benefitsListViewState = it.getParcelable<Parcelable>(benefitsListViewTag)
        }
        for (ch in 'A'..'Z') {
            alphaMap[ch.toString()] = -1
        }

    }

    override fun onPause() {
        super.onPause()
        setListState()
    }
    /**
     * Saves the list's current scroll state into a Bundle and passes it to BenefitsActivity so the
     * position survives a return to this fragment; it stores null if the view was never created.
     */
    fun setListState(){
        benefitsListViewState = benefitsListView?.onSaveInstanceState()
        val args = Bundle().apply {
            putParcelable(benefitsListViewTag, benefitsListViewState)
        }
        (activity as BenefitsActivity).setBenefitsListState(args)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_benefits_list, container, false)
        benefitsListView = view.findViewById(R.id.listAllBenefits)
        val activity = (activity as BenefitsActivity)
        // Rows are built from the view model's full list.
        val benefitListItems = getBenefitListItems(activity.viewModel.allBenefits)
        // The app-wide list is reset to the full list here and again on each click, so a trim from
        // an earlier click does not carry over.
        App.applicationContext().listBenefits = activity.viewModel.allBenefits
        val adapter = BenefitsListAdapter(
                activity.applicationContext,
                benefitListItems
        )
        val lvBenefits = view.findViewById<IndexableListView>(R.id.listAllBenefits)
        lvBenefits.adapter = adapter
        view.findViewById<IndexableListView>(R.id.listAllBenefits).isFastScrollEnabled = true
        // Runs after the adapter is attached, so the saved position applies to a populated list.
        benefitsListViewState?.let {
            benefitsListView?.onRestoreInstanceState(it)
        }

        // The lambda's view is the clicked row, not the fragment layout.
        view.findViewById<IndexableListView>(R.id.listAllBenefits).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id->
            App.applicationContext().listBenefits = activity.viewModel.allBenefits
            // Only rows holding a Title view, the benefit layout, go further, so header clicks do
            // nothing.
            if(view.findViewById<TextView>(R.id.Title) != null){
                activity.viewModel.selectedBenefit = view.findViewById<TextView>(R.id.Title).text.toString()
                Log.d("selected1", activity.viewModel.selectedBenefit)
                // Index of the first benefit whose name equals the clicked title; it stays 0 when
                // none matches, which keeps the whole list.
                var v:Int = 0
                for (value in App.applicationContext().listBenefits.withIndex()) {
                    if(value.value.benefit == view.findViewById<TextView>(R.id.Title).text.toString()){
                        v = value.index
                        break
                    }
                }
                val max = App.applicationContext().listBenefits.size
                val newList = mutableListOf<Benefit>()

                // Keep only the selected benefit and the ones after it
                for (i in v..max - 1) {
                    newList.add(App.applicationContext().listBenefits.get(i))
                }
                App.applicationContext().listBenefits = newList
                // Saves the scroll position before leaving so coming back restores it.
                setListState()
                val intent = Intent(activity, BenefitsDetailActivity::class.java)
                activity.viewModel.selectedBenefit = view.findViewById<TextView>(R.id.Title).text.toString()
                intent.putExtra("benefit", activity.viewModel.selectedBenefit)
                getActivity()?.startActivity(intent)
                FirebaseUitlity.ContentCardSelected(
                    "Benefits",
                    "BENEFIT",
                    activity.viewModel.selectedBenefit,
                    "",
                    "view all"
                )
            }
        }
        return view
    }
    /**
     * Header rows are added whenever the first letter changes, so the input must already be
     * grouped by first letter or a letter gets several headers. For "Army", "Air", "Bonus" the
     * rows are header A at 0, Army 1, Air 2, header B 3, Bonus 4. Null or blank names are skipped
     * and take no position.
     */
    fun getBenefitListItems(benefits:List<Benefit>) : List<BenefitListItem>{
        var s: String? = null
        var pos:Int = 0
        val listItem: MutableList<BenefitListItem> = mutableListOf()
        for (i in benefits.indices) {
            val name = benefits[i].benefit
            if (!name.isNullOrBlank()) {
                val section = name.substring(0, 1).uppercase(Locale.getDefault())

                if (s != section) {
                    listItem.add(BenefitListItem(pos,  true, null, section))
                    // A first character outside A to Z, such as a digit, adds a new key.
                    alphaMap.put(section, pos)
                    s = section
                    pos = pos + 1
                }
                listItem.add(BenefitListItem(pos,false, benefits[i],null))
                pos = pos + 1
            }
        }
        return listItem
    }

    /**
     * Serves the rows built by getBenefitListItems and implements SectionIndexer over the fixed
     * letters A to Z.
     */
    class BenefitsListAdapter(context: Context , list: List<BenefitListItem>) : BaseAdapter() , SectionIndexer {
        var context: Context? = null
        var listItems : List<BenefitListItem> = emptyList<BenefitListItem>()
        var mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"

        init {
            this.context = context
            listItems = list
        }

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
         * Inflates a new view on each call: the section layout for headers, the benefit layout
         * with title and short description otherwise.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val item:BenefitListItem = listItems[position]
            var view : View? = null
            if(item.IsSection){
                var inflator = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflator.inflate(R.layout.layout_list_section, parent, false)
                val txtSection =
                    view.findViewById<TextView>(R.id.section_title)

                txtSection.text = item.SectionTitle
            }else {
                val inflator = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflator.inflate(R.layout.layout_benefits, parent, false)
                view.findViewById<TextView>(R.id.Title).text = item.BenefitObject?.benefit
                view.findViewById<TextView>(R.id.description).text = item.BenefitObject?.shortDescription
            }
            return view
        }

        /**
         * Every letter is a section even when no benefit starts with it; getPositionForSection
         * handles those letters.
         */
        override fun getSections(): Array<String?> {
            val sections =
                arrayOfNulls<String>(mSections.length)
            for (i in mSections.indices) sections[i] = mSections[i].toString()
            return sections
        }

        // Falls back to earlier letters until a matching section header is found
        override fun getPositionForSection(i: Int): Int {
            var i = i
            if (i < 0) return 0
            while (i >= 0) {
                for (j in 0 until getCount()) {
                    if (StringMatcher.match(
                            getItem(j).SectionTitle,
                            mSections[i].toString()))
                    {
                        return j
                    }
                }
                i--
            }

            return 0
        }

        /**
         * Every position reports section 0.
         */
        override fun getSectionForPosition(i: Int): Int {
            return 0
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Parcelable?, param2: Parcelable?) =
            BenefitsListAllFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(benefitsListViewTag, param1)
                }
            }
    }
}
