/*
 * Builds an alphabetical, sectioned list of guides for a guidesActivity host and handles taps on
 * it. The guides come from the host's view model. getGuideListItems turns them into one flat list
 * in which a header item comes before each run of guides sharing a first letter. GuidesListAdapter
 * shows that list with fast scrolling by letter. The list's scroll state is saved to the host on
 * pause and restored whenever the view is created or resumed. A tap puts the guides from the
 * tapped one onward into the app-wide listGuides and then opens the detail screen.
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

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Locale

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.IndexableListView
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.StringMatcher

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class GuidesListAllFragment : Fragment() {
    var adapter: GuidesListAdapter? =null
    private var personal: String? = null
    /**
     * Keys A to Z start at -1 in onCreate. getGuideListItems overwrites a letter with the position
     * of its header, and adds new keys for headers outside A to Z, such as digits.
     */
    private val alphaMap = LinkedHashMap<String, Int>()
    private var guidesListView: ListView?= null
    /**
     * This state is read from the arguments under guidesListViewTag and refreshed by setListState.
     * It is applied in both onCreateView and onResume.
     */
    private var guidesListViewState: Parcelable? = null
    private var guidesListViewTag = "GuidesListState"
    var Me = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // newInstance supplies only the list state, so personal is null when the fragment is built
        // through it.
        arguments?.let {
            personal = it.getString("personal")
            guidesListViewState = it.getParcelable(guidesListViewTag)
        }
        // Character codes 65 to 90 are the letters A to Z.
        for (c in 65..90){
            alphaMap[c.toChar().toString()] = -1
        }
    }

    override fun onPause() {
       super.onPause()
        // Saving here captures the scroll position before the fragment leaves the screen.
        setListState()
    }
    fun setListState(){
        guidesListViewState = guidesListView?.onSaveInstanceState()
        val Bundle = Bundle()
        Bundle.putParcelable(guidesListViewTag, guidesListViewState)
        (activity as guidesActivity).setGuidesListState(Bundle)
    }
    override fun onResume() {
        super.onResume()
        val act = activity as guidesActivity
        val viewModel = act.viewModel
        // The items and adapter are rebuilt on every resume, so the list reflects the view model's
        // current allGuides.
        val guidesListItems = getGuideListItems(viewModel.allGuides)
        adapter = GuidesListAdapter(act.applicationContext, guidesListItems)
        requireView().findViewById<IndexableListView>(R.id.listGuides).adapter = adapter
        requireView().findViewById<IndexableListView>(R.id.listGuides).isFastScrollEnabled = true
        // The saved state is applied after the new adapter is set, so the restored position refers
        // to the rebuilt items.
        guidesListViewState?.let { guidesListView?.onRestoreInstanceState(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.fragment_guides_list, container, false)
        Log.d("what val?", personal.toString())
        guidesListView =   view.findViewById<IndexableListView>(R.id.listGuides)
        val act = activity as guidesActivity


        var viewModel = act.viewModel
        var listGuides = viewModel.allGuides
        // The app-wide listGuides starts as the full list. A tap later replaces it with a trimmed
        // copy.
        App.applicationContext().listGuides = listGuides
        val guidesListItems = getGuideListItems(listGuides)
        adapter = GuidesListAdapter(act.applicationContext, guidesListItems)
        view.findViewById<IndexableListView>(R.id.listGuides).adapter = adapter
        view.findViewById<IndexableListView>(R.id.listGuides).isFastScrollEnabled = true
        guidesListViewState?.let { guidesListView?.onRestoreInstanceState(it) }

        view.findViewById<IndexableListView>(R.id.listGuides)
            .setOnItemClickListener { _, v, position, id ->
                listGuides = act.viewModel.allGuides
                App.applicationContext().listGuides = listGuides
                // Header rows have no R.id.guide view, so taps on section headers do nothing.
                if (v.findViewById<TextView>(R.id.guide) != null) {
                    // Start at the clicked guide, or at the first one if it isn't found
                    var index = App.applicationContext().listGuides.indexOfFirst({ t -> t.guide== v.findViewById<TextView>(R.id.guide).text.toString() }).coerceAtLeast(0)

                    // Guides are matched by title, and the first match wins if titles repeat. For
                    // example, with 10 guides and a tap on the one at index 3, the copy holds
                    // indices 3 to 9, which is 7 guides.
                    val size = App.applicationContext().listGuides.size
                    var firstHalf = mutableListOf<Guide>()
                    for (i in index.. size -1){
                        firstHalf.add(App.applicationContext().listGuides[i])
                    }
                    App.applicationContext().listGuides =firstHalf
                    Log.d("debug", "item clicked")
                    act.viewModel.selectedGuide = v.findViewById<TextView>(R.id.guide).text.toString()
                    val intent = Intent(activity, GuidesDetailActivity::class.java)
                    intent.putExtra("guide", act.viewModel.selectedGuide)
                    activity?.startActivity(intent)
                    // Records the selection as a content-card event for the guides screen.
                    FirebaseUitlity.ContentCardSelected("MilLifeGuides", "MILLIFE GUIDES", act.viewModel.selectedGuide, "", "view all")


                }
            }
        return view;
    }

    /**
     * For example, the titles Apple, avocado and Bank give: header A at 0, Apple at 1, avocado at
     * 2, header B at 3, Bank at 4. Lowercase first letters count as their uppercase header. A new
     * header starts only when adjacent titles differ in first letter, so the input must be sorted
     * for each letter to get one section. A null title throws at the !!, and an empty title throws
     * in substring.
     */
    fun getGuideListItems(guides: List<Guide>): List<GuideListItem> {

        val retVal = ArrayList<GuideListItem>()
        var pos = 0

        // A section header is added whenever the first character of the guide title changes.

        var prevHeader: String? = null

        val size = guides.size

        var i = 0
        while (i < size) {
            val guide = guides[i].guide!!
            val currentHeader = guide.substring(0, 1).uppercase(Locale.getDefault())
            if (prevHeader == null || prevHeader != currentHeader) {
                prevHeader = currentHeader


                // Create a Section Header for it
                val sep = GuideListItem(Position = pos, IsSection = true, GuideObject = null, SectionTitle =  prevHeader)
                retVal.add(sep)
                // If a letter's header appears more than once, the last header's position is kept.
                alphaMap[prevHeader] = pos
                pos++
            }

            retVal.add(GuideListItem(Position = pos, IsSection = false, GuideObject = guides[i], SectionTitle = null))
            pos++

            i++
        }

        return retVal

    }

    companion object {

        /**
         * The given state is stored under the same key that onCreate reads.
         */
        @JvmStatic fun newInstance(param1: Parcelable?)  =
                GuidesListAllFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(guidesListViewTag, param1)

                    }
                }

    }

    /**
     * Each row is inflated fresh, and convertView is not reused.
     */
    class GuidesListAdapter(context: Context, list: List<GuideListItem>) :
            BaseAdapter(), SectionIndexer {
        var listItems = listOf<GuideListItem>()
        var mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        var context: Context? = context


        init {
            listItems = list
        }

        override fun getCount(): Int {
            return listItems.size
        }

        override fun getItem(position: Int): GuideListItem {
            return listItems[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = listItems[position]
            val guideView: View?

            if (item.IsSection) {
                guideView = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater).inflate(R.layout.layout_list_section, parent, false)
                val t = guideView.findViewById<TextView>(R.id.section_title)
                t.text = item.SectionTitle
            } else {
                guideView = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater).inflate(R.layout.layout_guides_list, parent, false)
                val t = guideView.findViewById<TextView>(R.id.guide)
                t.text = item.GuideObject?.guide
                try {
                    val fStr: String? = context!!.filesDir.absolutePath
                    // The thumbnail path is filesDir/small-images/<guideImage>-200x200.jpg.
                    val file = File(fStr + "/small-images/" + item.GuideObject?.guideImage + "-200x200.jpg");

                    val inputStream: InputStream = FileInputStream(file)
                    val d: Drawable? = Drawable.createFromStream(inputStream, null)
                    val img = guideView.findViewById<ImageView>(R.id.image)

                    img.setImageDrawable(d)

                    inputStream.close()

                } catch (e: Exception) {
                    Log.d("debug ", e.localizedMessage)
                }
            }
            return guideView!!
        }

        /**
         * Returns 26 one-letter strings, A through Z, for the fast-scroll index.
         */
        override fun getSections(): Array<String> {
            val sections = Array(mSections.length){""}
            for (i in mSections.indices) {
                sections[i] = mSections[i].toString()
            }
            return sections
        }

        /**
         * Scans the items for the first one whose SectionTitle matches the requested letter. If
         * none matches, it tries the previous letter. For example, a request for C with no C
         * section returns the B header, or else the A header, or else 0. The index must be below
         * 26, because mSections is indexed directly.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {

            if (sectionIndex < 0) {
                return 0
            }
            var foundSection = sectionIndex
            // Fall back to earlier letters until one of them has a section
            while (foundSection >= 0) {

                for (i in 0 until count) {
                    if (StringMatcher.match(getItem(i).SectionTitle, mSections[foundSection].toString())) {
                        return i
                    }
                }
                foundSection--
            }

            return 0
        }

        override fun getSectionForPosition(position: Int): Int {
            TODO("Not yet implemented")
        }
    }

    /**
     * A header item has a SectionTitle and no GuideObject, and a guide item is the reverse.
     * Position equals the item's index in the built list.
     */
    data class GuideListItem(var Position: Int, var IsSection: Boolean, var GuideObject: Guide?, var SectionTitle: String?)
}
