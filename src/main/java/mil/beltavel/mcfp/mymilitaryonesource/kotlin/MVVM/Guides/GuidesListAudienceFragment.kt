/*
 * Shows the guides matching the stored user description and branch preferences in an indexable
 * list, with a header row before each run of guides that share a first letter. The host activity
 * must be a guidesActivity, and its viewModel supplies the guides. getGuideListItems flattens them
 * into header and guide rows, which GuidesListAdapter renders, loading each guide's thumbnail from
 * the app's small-images folder. The list's saved state arrives through the fragment arguments, is
 * handed back to the activity on pause, and is reapplied after every adapter rebuild in
 * onCreateView and onResume. Tapping a guide trims the application-wide guide list to start at
 * that guide, records the selection and opens GuidesDetailActivity.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.IndexableListView
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.StringMatcher
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import java.io.File
import java.io.FileInputStream
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Lists the guides for the user's audience and branch, grouped under alphabetical section headers.
 * Use the [GuidesListAudienceFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GuidesListAudienceFragment : Fragment() {

    var me : GuidesListAudienceFragment = this


    private var  guidesListView: ListView?= null

    var  adapter: GuidesListAdapter?=null

    /**
     * Both values are read once, when the fragment is constructed; if a lookup yields null, the
     * string template turns it into the text null.
     */
    var audience = "${PreferencesUtil.getValueString("USER_DESCRIPTION")}"
    var branch = "${PreferencesUtil.getValueString("branch")}"

    /**
     * Holds the ListView's scroll and selection state under guidesListViewAudienceTag, the same
     * key that newInstance writes into the arguments.
     */
    private var guidesListViewAudienceState: Parcelable? = null
    private var guidesListViewAudienceTag = "GuidesListState"

    /**
     * Maps each uppercase letter to the row index of its header, or -1 while no guide starts with
     * that letter; getGuideListItems fills it in.
     */
    private var alphaMap  = LinkedHashMap<String, Int>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restore previous state (including selected item index and scroll position)
        if (arguments != null) {
            guidesListViewAudienceState = arguments?.getParcelable(guidesListViewAudienceTag)
        }

        // initialize every letter A..Z as having no section yet
        var a = 65
        while (a <= 90){
            var char = a.toChar().toString()// alpha as string
            alphaMap.put(char,-1)
            a++
        }
    }

    override fun onPause() {
        super.onPause()
        setListState()
    }

    /**
     * Passes the captured state to the host inside a Bundle keyed like the arguments, so the host
     * can build a new instance from it; the cast throws if the host is not a guidesActivity.
     */
    public fun setListState(){
        // Save list state
        guidesListViewAudienceState = guidesListView?.onSaveInstanceState()
        val state = Bundle()
        state.putParcelable(guidesListViewAudienceTag, guidesListViewAudienceState)

        // Save state to parent
        (activity as guidesActivity).setGuidesListAudienceState(state)
    }

    override fun onResume() {
        super.onResume()

        val parent = activity as guidesActivity
        // The guides are reloaded on every resume and the adapter is replaced, so the saved state
        // is reapplied only after the new adapter is set.
        val guidesList = parent.viewModel.getGuidesbyAudienceAll(audience,branch )

        val list = getGuideListItems(guidesList)
        adapter = GuidesListAdapter(parent.applicationContext, list)
        requireView().findViewById<IndexableListView>(R.id.listGuides)!!.setAdapter(adapter)
        requireView().findViewById<IndexableListView>(R.id.listGuides)!!.isFastScrollEnabled = true

        // Restore previous state (including selected item index and scroll position)
        guidesListViewAudienceState?.let { guidesListView?.onRestoreInstanceState(it) }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_guides_list, container, false)

        guidesListView = view.findViewById(R.id.listGuides)

        val parent = activity as guidesActivity
        var guidesList = parent.viewModel.getGuidesbyAudienceAll(audience,branch )
        // Publishes the audience-filtered list app-wide; a click later replaces it.
        App.applicationContext().listGuides = guidesList
        val list = getGuideListItems(guidesList)
        adapter = GuidesListAdapter(parent.applicationContext, list)

        view.findViewById<IndexableListView>(R.id.listGuides)!!.setAdapter(adapter)
        view.findViewById<IndexableListView>(R.id.listGuides)!!.setFastScrollEnabled(true)

        // Restore previous state (including selected item index and scroll position)
        guidesListViewAudienceState?.let { guidesListView?.onRestoreInstanceState(it) }

        // Inside this lambda, view is the tapped row, not the fragment root, and adapter shadows
        // the fragment's property.
        view.findViewById<IndexableListView>(R.id.listGuides)!!.setOnItemClickListener { adapter, view, position, id ->

            guidesList = parent.viewModel.allGuides
            App.applicationContext().listGuides = guidesList
            // Only guide rows contain R.id.guide, so tapping a header row does nothing.
            if (view.findViewById<TextView>(R.id.guide) != null) {

                // Index of the clicked guide in the full list (0 when not found)
                var pos = 0
                var current = 0
                for (o in App.applicationContext().listGuides) {
                    if (o.guide.equals(view.findViewById<TextView>(R.id.guide).text.toString())) {
                        pos = current
                        break
                    }
                    current++
                }

                val size = App.applicationContext().listGuides.size
                var lastPos = size - 1

                // Keep only the guides from the clicked one to the end
                var index = pos
                var newList = emptyList<Guide>().toMutableList()
                while (index <= lastPos) {
                    newList.add(App.applicationContext().listGuides.get(index))
                    index++
                }

                App.applicationContext().listGuides = newList
                Log.d("debug", "item clicked")

                // The selection is stored as the title text, which is also the extra passed to the
                // detail screen.
                parent.viewModel.selectedGuide = view.findViewById<TextView>(R.id.guide).text.toString()

                val intent = Intent(activity, GuidesDetailActivity::class.java)
                intent.putExtra("guide", parent.viewModel.selectedGuide)
                activity?.startActivity(intent)
                FirebaseUitlity.ContentCardSelected("MilLifeGuides","MILLIFE GUIDES", parent.viewModel.selectedGuide, "", "view all")
            }
        }

        return view
    }

    /**
     * A header is inserted whenever the uppercased first letter differs from the previous guide's,
     * so the input must be sorted by title to get one header per letter; every title must be
     * non-null and non-empty, or !! or substring throws. Each row's Position equals its index.
     * Example: apple, Bear, bat gives header A (0), apple (1), header B (2), Bear (3), bat (4),
     * and alphaMap records A=0, B=2.
     */
    fun  getGuideListItems(guidesList :List<Guide>): List<GuideListItem>
    {
        var header =""
        var position = 0
        var list : ArrayList<GuideListItem> = ArrayList()
        for (i in 0 until guidesList.size ) {
            val letter = guidesList[i].guide!!.substring(0,1)
            val alpha = letter.uppercase(Locale.getDefault())
            if (header != alpha){
                header = alpha
                // new section header for this first letter
                list.add(GuideListItem(position, true, null, alpha))
                alphaMap.put(alpha,position)
                position ++
            }
            list.add(GuideListItem(position, false, guidesList[i], null))
            position ++
        }
        return list
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Saved list state to restore.
         * @return A new instance of fragment GuidesListAudienceFragment.
         */
        @JvmStatic
        fun newInstance(param1: Parcelable?  ) : GuidesListAudienceFragment
        {
            val fragment = GuidesListAudienceFragment()
            fragment.arguments = Bundle().apply {
                putParcelable(fragment.guidesListViewAudienceTag, param1)
            }

            return fragment
        }
    }

    /**
     * A row is either a header, with IsSection true and SectionTitle set, or a guide, with
     * GuideObject set and a null SectionTitle.
     */
    data class GuideListItem(var Position: Int, var IsSection: Boolean, var GuideObject:Guide?, var SectionTitle: String?)

    /**
     * Serves the header and guide rows and exposes the 26 letters as fast-scroll sections.
     */
    class GuidesListAdapter:
        BaseAdapter, SectionIndexer {

        var listItems : List< GuideListItem> = listOf()
        var mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        var context: Context? = null


        constructor(context: Context, list: List<GuideListItem >){
            this.context = context
            this.listItems = list
        }

        override fun getCount(): Int {
            return listItems.size
        }

        override fun getItem(position: Int): GuideListItem
        {
            return listItems[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row view is inflated on each call, and convertView is not used.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val section = listItems[position]
            var view : View? = null

            if (section.IsSection) {
                var inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.layout_list_section, parent, false)
                view.findViewById<TextView>(R.id.section_title).text = section.SectionTitle
            } else {
                var inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.layout_guides_list, parent, false)
                val name = view.findViewById<TextView>(R.id.guide)
                name.text = section.GuideObject?.guide
                try {
                    // For a guideImage of x, the path is filesDir/small-images/x-200x200.jpg; any
                    // failure, such as a missing file, is only logged, and the row keeps whatever
                    // image its layout sets.
                    val fileSB = "${context!!.filesDir.absolutePath}/small-images/${section.GuideObject?.guideImage}-200x200.jpg"
                    val file = File(fileSB)
                    val inputStream = FileInputStream(file)
                    val background = Drawable.createFromStream(inputStream, null)
                    view.findViewById<ImageView>(R.id.image).setImageDrawable(background)
                    inputStream.close()
                }catch (ex: Exception) {
                    Log.d("debug ",ex.localizedMessage)
                }
            }
            return view
        }

        /**
         * Returns the letters A to Z, one per entry, in the same order as mSections, so section
         * indices match letter positions.
         */
        override fun getSections(): Array<String?> {
            var sections = arrayOfNulls<String>(mSections.length)
            for (i in mSections.indices) {
                sections[i] = mSections.get(i).toString()
            }
            return sections
        }

        /**
         * The first row whose SectionTitle matches the letter wins; guide rows have a null title.
         * For example, if only A and D have headers and each matches its own letter, a request for
         * C (index 2) finds no C or B header and returns A's row. A negative index, or no match at
         * all, gives 0.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            // Walk back from the requested letter to the nearest letter that has a section
            var sectionIndex = sectionIndex
            if (sectionIndex >= 0) {
                while (sectionIndex >= 0) {
                    for (i in 0 until count) {
                        if (StringMatcher.match(getItem(i).SectionTitle, mSections.get(sectionIndex).toString())) {
                            return i
                        }
                    }
                    sectionIndex--
                }
                return 0
            }
            return 0
        }

        override fun getSectionForPosition(position: Int): Int {
            TODO("Not yet implemented")
        }
    }

}
