/*
 * Shows the host BenefitsActivity's benefits as an alphabetical list split by letter header rows,
 * with fast-scroll letter jumps. onCreateView turns the view model's benefits into header and
 * benefit rows through getBenefitListItems and gives them to BenefitsListAdapter, which maps the
 * A–Z index to rows. Tapping a benefit trims the shared list in App so it starts at that benefit,
 * saves the scroll state to the activity and opens BenefitsDetailActivity. Scroll state moves as a
 * Parcelable under benefitsListViewTag: into the fragment through newInstance arguments, and out
 * through setListState on pause or tap.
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

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.IndexableListView
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.StringMatcher

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


/**
 * A simple [Fragment] subclass.
 * Use the [BenefitsListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class BenefitsListFragment : Fragment() {
    private var benefitsListView: ListView? = null
    private var benefitsListViewState: Parcelable? = null
    /**
     * Keyed by capital letter: onCreate seeds A to Z with -1, then getBenefitListItems replaces
     * each present letter with the row index of its header. Being a LinkedHashMap, it keeps A to Z
     * order.
     */
    private  var alphaMap = LinkedHashMap<String, Int>()
    /**
     * One key serves both the fragment arguments written by newInstance and the bundle handed to
     * the activity in setListState.
     */
    private var benefitsListViewTag = "BenefitsListState"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the scroll position passed in through newInstance; it is applied later in
        // onCreateView, once the adapter is set.
        arguments?.let {
            benefitsListViewState = it.getParcelable(benefitsListViewTag)
        }
        // Codes 65 to 90 are the ASCII capitals A to Z.
        for (x in 65..90) {
            var alpha = x.toChar().toString()

            alphaMap[alpha] = -1
        }
    }

    override fun onPause() {
        super.onPause()

        setListState()
    }

   /**
    * Captures the list's current scroll state and hands it to the activity. The cast requires the
    * host to be a BenefitsActivity; any other host throws ClassCastException.
    */
   fun setListState(){
        benefitsListViewState = benefitsListView?.onSaveInstanceState()
        var bundle = Bundle()
        bundle.putParcelable(benefitsListViewTag, benefitsListViewState)
        var ba = activity as BenefitsActivity
        ba.setBenefitsListState(bundle)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) : View {
        // Inflate the layout for this fragment
        val view =     inflater.inflate(R.layout.fragment_benefits_list, container, false)
        benefitsListView = view?.findViewById(R.id.listAllBenefits)
        val ba = activity as BenefitsActivity

        var listBenefits = ba.viewModel.allBenefits
        // Publishes the full list through App so the tap handler and other screens read the same
        // data.
        App.applicationContext().listBenefits = listBenefits

        var listItems = getBenefitListItems(listBenefits)
        val adapter = BenefitsListAdapter(ba.applicationContext, listItems)
        view?.findViewById<IndexableListView>(R.id.listAllBenefits)?.adapter = adapter
        view?.findViewById<IndexableListView>(R.id.listAllBenefits)?.setFastScrollEnabled(true)
        // Restoring after the adapter is set lets the saved position apply to a populated list.
        if ( benefitsListViewState != null){
            benefitsListView?.onRestoreInstanceState(benefitsListViewState)
        }
        view?.findViewById<IndexableListView>(R.id.listAllBenefits)?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, v: View?, p2: Int, p3: Long) {
                // Re-reads the view model because an earlier tap replaced App's list with a
                // trimmed copy.
                listBenefits = ba.viewModel.allBenefits
                App.applicationContext().listBenefits = listBenefits
                // Header rows have no Title view, so taps on them do nothing.
                if ( v?.findViewById<TextView>(R.id.Title) == null){
                    return
                }else{

                    ba.viewModel.selectedBenefit = v?.findViewById<TextView>(R.id.Title)!!.text.toString()
                    Log.d("selected1", ba.viewModel.selectedBenefit)
                    // Start from the tapped benefit, or from the top if it is not found
                    var count = 0;
                    var i = 0
                    // The match is by name, and the first equal name wins. Example: list [A, B, C]
                    // and tap B gives count 1, so newList becomes [B, C].
                    for (benefit in App.applicationContext().listBenefits){
                        if (benefit.benefit == v?.findViewById<TextView>(R.id.Title)!!.text.toString())
                        {count = i
                            break;}
                        i++
                    }
                    var listLen =  App.applicationContext().listBenefits.size
                    var newList = mutableListOf<Benefit>()
                    // Copies from the tapped benefit to the end. For an empty list the range
                    // count..-1 is empty, so newList is empty.
                    for (x in count .. (listLen- 1)) {
                        newList.add(App.applicationContext().listBenefits[x])
                    }
                    App.applicationContext().listBenefits = newList

                    // Saves the scroll state before leaving, so returning restores the same
                    // position.
                    setListState()
                    var intent = Intent(activity, BenefitsDetailActivity::class.java)
                    ba.viewModel.selectedBenefit = v?.findViewById<TextView>(R.id.Title)!!.text.toString()
                    intent.putExtra("benefit", ba.viewModel.selectedBenefit)
                    activity?.startActivity(intent)
                    FirebaseUitlity.ContentCardSelected("Benefits", "BENEFIT",ba.viewModel.selectedBenefit , "", "view all")
                }


            }
        }
        return view
    }

    /**
     * Builds rows in the order given and adds a header each time the uppercased first letter
     * changes, so benefits with the same initial must sit next to each other or that letter gets
     * more than one header. Entries with null or blank names are skipped. Example: [Apple, Army,
     * Bonus] gives header A(0), Apple(1), Army(2), header B(3), Bonus(4).
     */
    fun getBenefitListItems(benefits: List<Benefit>): List<BenefitListItem> {
        val r : MutableList<BenefitListItem> = mutableListOf()

        var lastSectionTitle: String? = null
        var sectionTitle: String?
        var index = 0

        var i = 0
        val j = benefits.size
        while (i < j) {
            if (benefits[i].benefit != null && (benefits[i].benefit?.isNotBlank() == true)) {
                sectionTitle = benefits.get(i).benefit?.substring(0, 1)?.toUpperCase()
               if(sectionTitle != null &&  lastSectionTitle != sectionTitle) {

                    // index always equals the row's position in r, so alphaMap and Position point
                    // at real rows.
                    r.add(BenefitListItem(index, true, null, sectionTitle))

                    alphaMap.put(sectionTitle, index)


                    index++
                    lastSectionTitle = sectionTitle
                }

                r.add(BenefitListItem(index, false, benefits[i], null))
                index++
            }
            i++
        }
        return r
    }

    /**
     * Rows are of two kinds, headers and benefits, told apart by IsSection, and each kind inflates
     * its own layout.
     */
    class BenefitsListAdapter(context: Context, list: List<BenefitListItem>): BaseAdapter(), SectionIndexer  {

        var listItems: List<BenefitListItem> = emptyList()
        var context: Context? = context
        var mSections: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"

        init {
            listItems = list
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var view: View?
            val item = listItems[position]
            if (item.IsSection) {
                val vi = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.layout_list_section, parent, false)
                val title = view.findViewById<TextView>(R.id.section_title)
                title.text = item.SectionTitle


            } else {
                val vi = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = vi.inflate(R.layout.layout_benefits, parent, false)
                view.findViewById<TextView>(R.id.Title).text = item.BenefitObject?.benefit
                view.findViewById<TextView>(R.id.description).text =  item.BenefitObject?.shortDescription
            }

            return view
        }

        /**
         * Gives the fast-scroll index 26 single-letter sections, whether or not the list has
         * headers for them.
         */
        override fun getSections(): Array<String?>? {
            val sections = arrayOfNulls<String>(mSections.length)
            for (i in mSections.indices) {
                sections[i] = mSections[i].toString()
            }
            return sections
        }

        override fun getSectionForPosition(position: Int): Int {
            return 0
        }

        /**
         * Looks for the first row whose SectionTitle StringMatcher.match accepts for the requested
         * letter, and walks back a letter at a time if none is found. Example: asking for C with
         * only A and B headers returns B's header row. If nothing matches down to A, it returns 0.
         * sectionIndex must be within 0 to 25.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            var i = sectionIndex
            while (i >= 0) {
                for (j in 0 until count) {
                    if (StringMatcher.match(
                            getItem(j).SectionTitle,
                            mSections[i].toString()
                        )
                    ) {
                        return j
                    }
                }
                i--
            }
            return 0
        }

        override fun getItem(position: Int): BenefitListItem {
            return listItems.get(position)
        }

        /**
         * Rows have no stable ids, so the position serves as the id.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listItems.size
        }
    }
    /**
     * Header rows carry SectionTitle and a null BenefitObject; benefit rows carry the reverse.
     * Position is the row's index in the built list.
     */
    data class BenefitListItem(var Position: Int, var IsSection: Boolean, var BenefitObject: Benefit?, var SectionTitle: String?)

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment BenefitsListFragment.
         */
        @JvmStatic
        fun newInstance(param1: Parcelable?) =
                BenefitsListFragment().apply {
                    // Inside apply the receiver is the new fragment, so its own
                    // benefitsListViewTag is the key, the same one onCreate reads. A null param1
                    // leaves no state to restore.
                    arguments = Bundle().apply {
                        putParcelable(benefitsListViewTag, param1)

                    }
                }
    }
}
