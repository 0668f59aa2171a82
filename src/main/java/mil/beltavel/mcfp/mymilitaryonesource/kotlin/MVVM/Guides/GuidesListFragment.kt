/*
 * Shows the guides from the host activity's view model as an alphabetical list, and opens the
 * detail screen for a tapped guide. getGuideListItems turns the guides into rows, with a letter
 * header row placed before each run of guides that share a first letter. GuidesListAdapter draws
 * those rows and maps fast-scroll letters to row positions. onCreateView and onResume each build a
 * fresh adapter from the view model. The scroll state goes round a loop: newInstance stores it in
 * the arguments, onCreate reads it, onPause hands it to the activity, and onCreateView and
 * onResume restore it.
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
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.SectionIndexer
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.LinkedHashMap
import java.util.Locale
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.IndexableListView
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList.StringMatcher

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [GuidesListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
 class GuidesListFragment : Fragment() {
    override fun onPause() {
        super.onPause()
        setListState()
    }

    /**
     * Captures the list's scroll state into the field and passes it to the host in a bundle under
     * guidesListViewTag, the same key newInstance and onCreate use. The cast means the host must
     * be a guidesActivity.
     */
    fun setListState(){
        guidesListViewState = guidesListView?.onSaveInstanceState()
        var bundle = Bundle()
        bundle.putParcelable(guidesListViewTag, guidesListViewState)
        (activity as guidesActivity).setGuidesListState( bundle)
    }
    var adapter: GuidesListAdapter? = null
    private var guidesListViewState: Parcelable? = null
     // restores the list view state passed in through the arguments
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         var bundle = arguments
         if (bundle != null) {
           // Only set when the fragment was built through newInstance, which stores the state
           // under this same key.
           guidesListViewState = bundle.getParcelable<Parcelable>(guidesListViewTag)
         }
         // Seeds keys "A" to "Z" (character codes 65 to 90) with -1, meaning no header yet;
         // LinkedHashMap keeps them in alphabetical order, and getGuideListItems overwrites
         // letters that get a header.
         for (i in 65..90) {
             alphaMap[i.toChar().toString()] = -1
         }
     }
    var me = this
    private var alphaMap =LinkedHashMap<String,Int>()
    /**
     * Key shared by the arguments bundle and the bundle handed to the activity, so both sides read
     * the state under the same name.
     */
    private var guidesListViewTag: String = "GuidesListState"
    private var guidesListView: ListView? = null
    class GuidesListAdapter(context: Context, list: List<GuideListItem>)
        : BaseAdapter(), SectionIndexer {

        var mSections: String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        var listItems: List<GuideListItem> = listOf<GuideListItem>()
        var context:Context? = null;

        init{
            this.context = context
            listItems = list
        }
        /**
         * Returns header rows as well as guide rows, so callers must check IsSection before using
         * GuideObject.
         */
        override fun getItem(position: Int): GuideListItem {
            return listItems[position]
        }

        /**
         * Inflates a new row on every call instead of reusing convertView; header rows use the
         * section layout and only guide rows contain R.id.guide, which the click handler relies
         * on.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = listItems[position]
            var itemView:View
            if (item.IsSection) {
                val inflator = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                itemView = inflator.inflate(R.layout.layout_list_section, parent, false)
                val sectionView = itemView.findViewById<TextView>(R.id.section_title)
                sectionView.text = item.SectionTitle
            } else {
                val inflator = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                itemView = inflator.inflate(R.layout.layout_guides_list, parent, false)
                val guidesView = itemView.findViewById<TextView>(R.id.guide)
                guidesView.text = item.GuideObject?.guide
                try {
                    // The thumbnail is read from app-private storage as
                    // filesDir/small-images/<guideImage>-200x200.jpg; any failure to open or
                    // decode it is logged and the row is shown without an image.
                    val path: String = context!!.filesDir
                        .absolutePath + "/small-images/" + item.GuideObject?.guideImage + "-200x200.jpg"
                    val d = File(path)
                    val ins: InputStream = FileInputStream(d)
                    val drawable = Drawable.createFromStream(ins, null)
                    val imageView = itemView.findViewById<ImageView>(R.id.image)
                    imageView.setImageDrawable(drawable)
                    ins.close()
                } catch (e: Exception) {
                    Log.d("debug ", e.localizedMessage)
                }
            }
            return itemView
        }
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return listItems.size
        }
        /**
         * Builds 26 one-letter strings from mSections; a section index passed back by the fast
         * scroller is an index into this array.
         */
        override fun getSections(): Array<String> {
            val arr: Array<String> = Array(mSections.length) { "" }
            for (i in mSections.indices) {
                arr[i] = mSections[i].toString()
            }
            return arr
        }

        /**
         * Walks backwards from the requested letter until some row's SectionTitle matches under
         * StringMatcher.match, and returns that row's position. For example, with no "C" header,
         * index 2 falls back to "B" and then "A". If no letter down to "A" matches, it returns 0.
         */
        override fun getPositionForSection(sectionIndex: Int): Int {
            var index = sectionIndex
            while (index >= 0) {
                for (i in 0 until count) {
                    if (StringMatcher.match(getItem(i).SectionTitle, mSections[index].toString())) {
                        return i
                    }
                }
                --index
            }
            return 0
        }

        override fun getSectionForPosition(position: Int): Int {
            TODO("Not yet implemented")
        }
    }
    override fun onResume() {
        super.onResume()
        //list should have already been loaded in oncreate view
         var act = activity as guidesActivity
        // Rebuilding here picks up any change to allGuides made while the fragment was paused, and
        // replaces the adapter built in onCreateView.
        var listGuides = act.viewModel.allGuides
        var list = getGuideListItems(listGuides)
        adapter = GuidesListAdapter(act.applicationContext, list)
        var lv = this.requireView().findViewById<IndexableListView>(R.id.listGuides)
        lv.adapter = adapter
        lv =  this.requireView().findViewById<IndexableListView>(R.id.listGuides)
        lv.setFastScrollEnabled(true)
         // The field holds whatever onPause last saved, so returning to this screen brings back
         // the earlier scroll position.
         if (guidesListViewState != null){
             guidesListView?.onRestoreInstanceState(guidesListViewState)
         }
     }

/**
 * Position is the row's running index in the adapter. Header rows carry SectionTitle and a null
 * GuideObject, and guide rows carry the reverse.
 */
data class GuideListItem(var Position: Int, var IsSection:Boolean, var GuideObject: Guide?, var SectionTitle: String?)

 override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
): View? {
     // Inflate the layout for this fragment
     val view: View = inflater.inflate(R.layout.fragment_guides_list, container, false)
     guidesListView = view.findViewById<IndexableListView>(R.id.listGuides)
     var act = activity as guidesActivity
     val listGuides : MutableList<Guide> = act.viewModel.allGuides
     /**
      * Publishes the full guide list app-wide before any click narrows it.
      */
     App.applicationContext().listGuides = listGuides
     var list = getGuideListItems(listGuides)
     adapter = GuidesListAdapter(act.applicationContext, list)
     var  lv = view.findViewById<IndexableListView>(R.id.listGuides)
     lv.adapter = adapter
     lv =  view.findViewById<IndexableListView>(R.id.listGuides)
     lv.setFastScrollEnabled(true)

     if (guidesListViewState != null){
         guidesListView?.onRestoreInstanceState(guidesListViewState)
     }
     lv.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
             App.applicationContext().listGuides = act.viewModel.allGuides
             // Header rows have no R.id.guide view, so taps on them do nothing.
             if (view.findViewById<TextView>(R.id.guide) == null) return@OnItemClickListener
             var selectedPosition =0;
             var pos = 0;
             // Finds the first guide whose title equals the tapped row's text. If none matches,
             // selectedPosition stays 0 and the whole list is kept.
             for (item in App.applicationContext().listGuides){
                 if (item.guide ==view.findViewById<TextView>(R.id.guide).text.toString()){
                     selectedPosition = pos
                     break
                 }
                 ++pos
             }
             val count = App.applicationContext().listGuides.size
             val list  =listOf<Guide>().toMutableList()
             // Keeps the tapped guide and every guide after it. For example, with 5 guides and the
             // third one tapped, the list holds indices 2, 3 and 4.
             for (i  in selectedPosition..count - 1) {
                 list.add(App.applicationContext().listGuides[i])
             }
             App.applicationContext().listGuides = list
             Log.d("debug", "item clicked")

             act.viewModel.selectedGuide = view.findViewById<TextView>(R.id.guide).text.toString()
             val intent = Intent(activity, GuidesDetailActivity::class.java)
             intent.putExtra("guide", act.viewModel.selectedGuide)
             activity?.startActivity(intent)
             //log guides user selected a content card
             FirebaseUitlity.ContentCardSelected("MilLifeGuides", "MILLIFE GUIDES",act.viewModel.selectedGuide, "", "view all")
     })
     return view
}
    /**
     * Each guide needs a non-null, non-empty title for the !! and substring. A header is added
     * whenever the upper-cased first letter differs from the previous guide's. For example,
     * "apple", "Army", "Bank" give: header A (0), apple (1), Army (2), header B (3), Bank (4), and
     * alphaMap["A"]=0, alphaMap["B"]=3. Because only adjacent letters are compared, a letter gets
     * a single header only if the guides are ordered by it.
     */
    fun getGuideListItems(guides: List<Guide>): MutableList<GuideListItem> {
        var lastSectionTitle: String? = null
        val listItems = mutableListOf<GuideListItem>()
        var i = 0
        for (j in guides.indices) {
            var sectionTitle: String = guides[j].guide!!.substring(0, 1)
            sectionTitle = sectionTitle.uppercase(Locale.getDefault())
            if (lastSectionTitle != sectionTitle) {
                listItems.add(GuideListItem(i++, true, null , sectionTitle))
                // i was already incremented by the add above, so i - 1 is the header's own
                // position.
                alphaMap[sectionTitle] = i - 1
                lastSectionTitle = sectionTitle
            }
            listItems.add(GuideListItem( i++, false, guides[j], null))
        }
        return listItems
    }
     companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Saved list view state.
         * @return A new instance of fragment GuidesListFragment.
         */
        @JvmStatic
        fun newInstance(param1: Parcelable) :GuidesListFragment {
            var fragment = GuidesListFragment()
            var bundle = Bundle()
            // Uses the same key that onCreate reads the state back from.
            bundle.putParcelable(fragment.guidesListViewTag, param1)
            fragment.arguments = bundle;
            return fragment
        }
    }
}
