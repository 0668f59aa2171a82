/*
 * Shows the user's favorite guides from the host activity's view model in a list, swapping it for
 * an empty-state panel when there are none. The fragment assumes it is attached to
 * FavoritesActivity. onCreateView builds the first adapter and stores the ListView in list, and
 * reloadList rebuilds the adapter from the same view-model list on every onResume and every row
 * button press. Each adapter holds a reference back to the fragment, so a row's button can call
 * ModesDb.setGuideFavorite with false and then ask the fragment to redraw. Tapping a row matches
 * its displayed name against the favorites and opens that guide through the activity.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.DynamicListHeight
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

/**
 * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FavoritesGuidesListFragment : Fragment() {


    private var param1: String? = null
    private var param2: String? = null


    override fun onResume() {
        super.onResume()

        // The cast throws ClassCastException if the fragment is hosted by any other activity; the
        // same holds in reloadList and onCreateView.
        val favoritesActivity = (activity as FavoritesActivity)

        if (favoritesActivity.viewModel.favoriteGuides.size < 1){
            requireView().findViewById<ListView>(R.id.listFavorites)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.noGuides)?.visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<ListView>(R.id.listFavorites)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.noGuides)?.visibility = View.GONE

        }
        reloadList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    /**
     * Assigned in onCreateView; until then the safe call in reloadList skips attaching the
     * adapter.
     */
    var list : ListView? = null;

    /**
     * Replaces the adapter instead of updating the existing one, then measures the list height
     * again. Because it uses requireView, it may only run while the fragment's view exists.
     */
    fun reloadList() {

        val favoritesActivity = (activity as FavoritesActivity)


        // An empty favoriteGuides list hides the ListView and shows the noGuides panel; any other
        // size does the reverse.
        if (favoritesActivity.viewModel.favoriteGuides.size < 1){
            requireView().findViewById<ListView>(R.id.listFavorites)?.visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.noGuides)?.visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<ListView>(R.id.listFavorites)?.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.noGuides)?.visibility = View.GONE

        }
        // The adapter shares the view model's list, and with more than one item it sorts that list
        // by name in place, so the view model's order changes too.
        val  adapter =  GuidesFavoriteListAdapter(favoritesActivity.applicationContext, favoritesActivity.viewModel.favoriteGuides)
        // Lets the row buttons call back into reloadList.
        adapter.fragment = this
        this.list?.adapter = adapter
        adapter.notifyDataSetChanged()
        DynamicListHeight.setListViewHeightBasedOnChildren(requireView().findViewById<ListView>(R.id.listFavorites))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment

        val view : View = inflater.inflate(R.layout.fragment_favoirties_guides_list,container,false)

        val favoritesActivity = (activity as FavoritesActivity)

        // Rough starting height of 150 pixels per favorite, so 4 guides give 600. With zero
        // favorites the layout's own height is kept. DynamicListHeight is then called on the same
        // list.
        var height = 150 * favoritesActivity.viewModel.favoriteGuides.size

        if (height > 0) {
            view.findViewById<ListView>(R.id.listFavorites).layoutParams.height = height
        }

        val  adapter =  GuidesFavoriteListAdapter(favoritesActivity.applicationContext, favoritesActivity.viewModel.favoriteGuides)
        view.findViewById<ListView>(R.id.listFavorites).adapter = adapter


        DynamicListHeight.setListViewHeightBasedOnChildren(view.findViewById<ListView>(R.id.listFavorites))

        adapter.fragment = this
        this.list = view.findViewById<ListView>(R.id.listFavorites)

        // Inside this lambda, view shadows the fragment root and refers to the tapped row. Every
        // guide whose name equals that row's text triggers loadGuideDetail, so duplicate names
        // would open the detail more than once.
        view.findViewById<ListView>(R.id.listFavorites).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            for (item in favoritesActivity.viewModel.favoriteGuides){
                if (item.name == view.findViewById<TextView>(R.id.favorite_name).text){
                    favoritesActivity.loadGuideDetail(item.name!!)
                }
            }



        }
        return view
    }

    /**
     * Inflates a new row on every getView call, ignoring convertView; each row shows the item's
     * name and a remove button.
     */
    class GuidesFavoriteListAdapter(
        context: Context,
        list: MutableList<FavoriteItem>
    ) : BaseAdapter() {
        var fragment: FavoritesGuidesListFragment? = null
        var items: MutableList<FavoriteItem> = list
        var context: Context? = context
        /**
         * Looked up once at construction so the click handler can check whether accessibility is
         * on.
         */
        var accessibilityManager: AccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        init {
            if (items.size > 1)
           {
                items.sortBy { it.name }
           }

        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // The position doubles as the id, so ids shift whenever the list changes.
            return position.toLong()
        }

        override fun getView( position: Int, convertView: View?, parent: ViewGroup?): View {
            val item = items[position]

            val layoutInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = layoutInflater.inflate(R.layout.layout_favorite_item,parent,false)

            view.findViewById<TextView>(R.id.favorite_name).text = item.name

            view.findViewById<Button>(R.id.button_favorite).setOnClickListener {
                // Reads the name back from the row's TextView; prefixing an empty string turns the
                // CharSequence into a String.
                var name = ""+ view.findViewById<TextView>(R.id.favorite_name).text
                ModesDb.setGuideFavorite(false,name)
                // While fragment is still null, the list is not redrawn after the change.
                fragment?.reloadList()

                Log.d("debug",name)
                // When accessibility is enabled, an announcement event tells screen reader users
                // that the favorite was removed.
                if(accessibilityManager.isEnabled) {

                    val event = AccessibilityEvent.obtain()
                    event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    val list = event.text
                    list.add("favorite has been removed")
                    accessibilityManager.sendAccessibilityEvent(event)
                }
            }

            return view
        }
    }

    /**
     * Passes both strings through the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesGuidesListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
