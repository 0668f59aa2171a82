/*
 * Shows the host activity's favorite benefits as a list sorted by name, or a "no benefits" panel
 * when there are none. onCreateView inflates the layout, sets the list height to 150 pixels per
 * favorite, attaches a BenefitsFavoritListAdapter and opens the detail screen when an item is
 * tapped. onResume and the adapter's remove button both go through reloadList, which sets which
 * view is visible again and builds a fresh adapter. The adapter keeps a back-reference to the
 * fragment so that a removal can trigger that reload. All data comes from the view model of the
 * FavoritesActivity host, which every method casts to.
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
 * Bundle keys that newInstance writes and onCreate reads.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FavoritesBenefitsListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FavoritesBenefitsListFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    var Me = this
    /**
     * Set in onCreateView. reloadList attaches its adapter through this field, so the list gets no
     * new adapter until the view is created.
     */
    var list:ListView? = null

    /**
     * Chooses which view is visible from the favorites count, using the same rule as reloadList,
     * and then rebuilds the list.
     */
    override fun onResume() {
        super.onResume()
        val act = getActivity() as FavoritesActivity
        // An empty favorites list hides the list and shows the noBenefits panel. One or more
        // favorites does the reverse.
        if (act.viewModel.favoriteBenefits.size < 1) {
            var list = requireView().findViewById<ListView>(R.id.listFavorites)

            if (list != null) {
                list.visibility = View.GONE
            }


            var layout = requireView().findViewById<RelativeLayout>(R.id.noBenefits)
            if (layout != null) {
                layout.visibility = View.VISIBLE
            }

        } else {
            var list = requireView().findViewById<ListView>(R.id.listFavorites)

            if (list != null) {
                list.visibility = View.VISIBLE
            }


            var layout = requireView().findViewById<RelativeLayout>(R.id.noBenefits)
            if (layout != null) {
                layout.visibility = View.GONE
            }
        }
        reloadList()


    }

    /**
     * Copies the two arguments written by newInstance. If the fragment was built without
     * arguments, both fields stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Builds one row per favorite, showing its name and a remove button.
     */
    class BenefitsFavoritListAdapter(
        context:Context,

        benefits : MutableList<FavoriteItem>,
    )  : BaseAdapter() {
        var items: List<FavoriteItem> = benefits
        var context: Context? = context
        var accessibilityManager: AccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        var fragment : FavoritesBenefitsListFragment ?= null
        init {
            // Sorting is in place on the list that was passed in, so the caller's list (the view
            // model's favoriteBenefits) is reordered too. Lists of zero or one item are left as
            // they are.
            if (benefits.size > 1) {//sort favorites list
                benefits.sortBy { it.name }
            }
        }
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items.get(position)
        }

        /**
         * The row id is just the position.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

         /**
          * Inflates a new row on every call. The recycled view argument is ignored.
          */
         override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
             val item = items.get(i)


             val inflater =
                 context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
             val layout = inflater.inflate(R.layout.layout_favorite_item, viewGroup, false)

             var text1 = layout.findViewById<TextView>(R.id.favorite_name)

             text1.setText(item.name)


             val button1 = layout.findViewById<Button>(R.id.button_favorite)
             button1.setOnClickListener(object : View.OnClickListener {
                 override fun onClick(v: View) {
                     // Reads the name from the row's TextView at click time. Prefixing it with ""
                     // turns the CharSequence into a String.
                     val name: String = "" + layout.findViewById<TextView>(R.id.favorite_name).text
                     // Clears the favorite flag for this name in ModesDb, then asks the owning
                     // fragment to rebuild. If fragment was never set, no reload happens.
                     ModesDb.setBenefitsFavorite(false, name)
                     fragment?.reloadList()
                     Log.d("debug", name)


                     // The spoken announcement is sent only while accessibility is enabled.
                     if (accessibilityManager.isEnabled) {
                         val b = AccessibilityEvent.obtain()
                         b.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                         b.text.add("favorite has been removed")
                         accessibilityManager.sendAccessibilityEvent(b)
                     }





                 }
             })
             return layout
         }
    }

    /**
     * Applies the same visibility rule as onResume, then replaces the adapter with a new one over
     * the current favorites, which sorts them again. The view must exist, because requireView
     * throws otherwise.
     */
    fun reloadList() {
        val act = getActivity() as FavoritesActivity
        if (act.viewModel.favoriteBenefits.size < 1) {
            var list = requireView().findViewById<ListView>(R.id.listFavorites)

            if (list != null) {
                list.visibility = View.GONE
            }


            var layout = requireView().findViewById<RelativeLayout>(R.id.noBenefits)
            if (layout != null) {
                layout.visibility = View.VISIBLE
            }

        } else {
            var list = requireView().findViewById<ListView>(R.id.listFavorites)

            if (list != null) {
                list.visibility = View.VISIBLE
            }


            var layout = requireView().findViewById<RelativeLayout>(R.id.noBenefits)
            if (layout != null) {
                layout.visibility = View.GONE
            }
        }

        val context = act.applicationContext
        val benefitList = act.viewModel.favoriteBenefits
        var adapter =  BenefitsFavoritListAdapter(context, benefitList)
        adapter.fragment = this
        // Uses the field set in onCreateView rather than looking the list up again.
        list?.adapter = adapter

        adapter.notifyDataSetChanged()
        DynamicListHeight.setListViewHeightBasedOnChildren(
            requireView().findViewById<ListView>(
                R.id.listFavorites
            )
        )
        // The height is 150 pixels per favorite, so 4 favorites give 600. With no favorites the
        // height is 0, so the existing height is kept.
        var list_height = act.viewModel.favoriteBenefits.size * 150
        if (list_height > 0) {
            val params: ViewGroup.LayoutParams =
                requireView().findViewById<ListView>(R.id.listFavorites).layoutParams
            params.height = list_height
        }
        DynamicListHeight.setListViewHeightBasedOnChildren(
            requireView().findViewById<ListView>(
                R.id.listFavorites
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_favorites_benefits_list, container, false)
        // The host must be a FavoritesActivity, or this cast throws.
        val act = getActivity() as FavoritesActivity
        var list_height = act.viewModel.favoriteBenefits.size * 150
        if (list_height > 0) {
            val params: ViewGroup.LayoutParams =
                view.findViewById<ListView>(R.id.listFavorites).layoutParams
            params.height = list_height
        }
        val context = act.applicationContext
        val benefitList = act.viewModel.favoriteBenefits
        var adapter =  BenefitsFavoritListAdapter(context, benefitList)
        adapter.fragment = this
        view.findViewById<ListView>(R.id.listFavorites).adapter = adapter
        DynamicListHeight.setListViewHeightBasedOnChildren(view.findViewById<ListView>(R.id.listFavorites))
        // Keeps the list so that later reloadList calls can replace its adapter.
        list = view.findViewById<ListView>(R.id.listFavorites)
        // The tap looks up the item by position in the view model's list. The adapter sorted that
        // same list in place, so the position matches the tapped row. A null name throws.
        view.findViewById<ListView>(R.id.listFavorites).setOnItemClickListener { adapterView: AdapterView<*>, view: View, i: Int, l: Long ->
            val item = act.viewModel.favoriteBenefits.get(i)
            val name = item.name!!
            act.loadBenefitDetail(name)

        }
        return view
    }



    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FavoritesBenefitsListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesBenefitsListFragment().apply {
                // Arguments are kept when Android re-creates the fragment, which constructor
                // parameters would not be.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
