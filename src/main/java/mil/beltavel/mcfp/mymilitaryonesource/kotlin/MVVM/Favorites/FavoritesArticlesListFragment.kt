/*
 * Shows the hosting FavoritesActivity's article favorites in a ListView, or shows a no-articles
 * note when that list is empty. onCreateView builds an ArticlesFavoritListAdapter over
 * viewModel.articleFavorites and sends row taps to the activity's loadArticleDetail. onResume and
 * the adapter's remove button both call reloadList, which toggles the list and note again and
 * attaches a new adapter. The adapter sorts the shared favorites list in place by name, so row
 * positions match viewModel indexes. Every method here assumes the fragment is hosted by a
 * FavoritesActivity and that its view has been created.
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
 * Bundle keys under which newInstance stores its two strings.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FavoritesArticlesListFragment.newInstance] factory method to
 * create an instance of this fragment.
 * This fragment lists articles the user has added to their favorites, and allows them to remove favorites.
 */
class FavoritesArticlesListFragment : Fragment() {
    /**
     * Set in onCreateView to the favorites ListView; reloadList attaches its new adapter through
     * this reference and skips that step while it is null.
     */
    var list : ListView? = null;
    var Me = this;
    override fun onResume() {
        super.onResume()
        // The cast throws ClassCastException if any other activity hosts this fragment.
        val af = activity as FavoritesActivity
        // Empty favorites hide the list and show the noArticles note; otherwise the list is shown
        // and the note hidden.
        if(af.viewModel.articleFavorites.size < 1)
        {
            val list = requireView().findViewById<ListView>(R.id.listFavorites);
            if(list != null) {
                list.visibility = View.GONE;
            }
            val note = requireView().findViewById<RelativeLayout>(R.id.noArticles);
            if(note != null)
            {
                note.visibility = View.VISIBLE;
            }
        }else{
            val list = requireView().findViewById<ListView>(R.id.listFavorites);
            if(list != null) {
                list.visibility = View.VISIBLE;
            }
            val note = requireView().findViewById<RelativeLayout>(R.id.noArticles);
            if(note != null)
            {
                note.visibility = View.GONE;
            }
        }
        // reloadList repeats the same toggle, then rebuilds the adapter from the current
        // favorites.
        reloadList();
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }
    /**
     * Must run while the fragment's view exists, because requireView throws IllegalStateException
     * otherwise. It replaces the adapter instead of changing it, so each call sorts
     * articleFavorites again.
     */
    fun reloadList()
    {
        val af = activity as FavoritesActivity
        if(af.viewModel.articleFavorites.size < 1)
        {
            val list = requireView().findViewById<ListView>(R.id.listFavorites);
            if(list != null) {
                list.visibility = View.GONE;
            }
            val note = requireView().findViewById<RelativeLayout>(R.id.noArticles);
            if(note != null)
            {
                note.visibility = View.VISIBLE;
            }
        }else{
            val list = requireView().findViewById<ListView>(R.id.listFavorites);
            if(list != null) {
                list.visibility = View.VISIBLE;
            }
            val note = requireView().findViewById<RelativeLayout>(R.id.noArticles);
            if(note != null)
            {
                note.visibility = View.GONE;
            }
        }
        // Building the adapter sorts af.viewModel.articleFavorites in place, which keeps the click
        // listener's index lookup in line with the rows.
        val adapter = ArticlesFavoritListAdapter(af.applicationContext, af.viewModel.articleFavorites);
        adapter.fragment = this;
        this.list?.adapter = adapter;
        adapter.notifyDataSetChanged();
        // Resizes the ListView from its children, both before and after the fixed-height
        // assignment below.
        DynamicListHeight.setListViewHeightBasedOnChildren(requireView().findViewById<ListView>(R.id.listFavorites));
        var height = af.viewModel.favoriteBenefits.size * 150;
        // With no entries the height is 0 and the layout params keep their current height.
        if(height > 0)
        {
            val lp = requireView().findViewById<ListView>(R.id.listFavorites).layoutParams;
            lp.height = height;
        }
        DynamicListHeight.setListViewHeightBasedOnChildren(requireView().findViewById<ListView>(R.id.listFavorites));
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_favorites_articles_list, container, false);
        val af = activity as FavoritesActivity
        var height = af.viewModel.favoriteBenefits.size * 150;
        if(height > 0)
        {
            val lp = view.findViewById<ListView>(R.id.listFavorites).layoutParams;
            lp.height = height;
        }
        var adapter = ArticlesFavoritListAdapter(af.applicationContext, af.viewModel.articleFavorites);
        adapter.fragment = this;
        view.findViewById<ListView>(R.id.listFavorites).adapter = adapter;
        DynamicListHeight.setListViewHeightBasedOnChildren(view.findViewById<ListView>(R.id.listFavorites));
        list = view.findViewById<ListView>(R.id.listFavorites);
        view.findViewById<ListView>(R.id.listFavorites).onItemClickListener = AdapterView.OnItemClickListener { adapterView, view1, i, l ->
            var item = af.viewModel.articleFavorites.get(i);
            // A null name throws NullPointerException here; a null ID is passed as the string
            // "null".
            af.loadArticleDetail(item.name!!, item.ID.toString());
        }
        return view;
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FavoritesArticlesListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesArticlesListFragment().apply {
                // Stores both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    /**
     * Draws each FavoriteItem as its name plus a remove button; fragment must be set for a removal
     * to refresh the screen.
     */
    class  ArticlesFavoritListAdapter : BaseAdapter {
        var context: Context?= null;
        var items : List<FavoriteItem> = ArrayList();
        var fragment:FavoritesArticlesListFragment?= null;
        var accessibilityManager : AccessibilityManager;
        /**
         * Keeps the caller's list itself rather than a copy, so the sort here reorders the
         * caller's list.
         */
        constructor(context: Context, list : MutableList<FavoriteItem>)
        {
            items = list;
            this.context = context;
            // sorted in place so positions match the backing favorites list
            if(list.size > 1) {
                // sortBy uses natural String order and puts null names first; for example "b",
                // null, "a" becomes null, "a", "b".
                list.sortBy {it.name};
            }
           // Held so the remove button can send its announcement only when accessibility is
           // enabled.
           accessibilityManager= context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager;

        }
         override fun getItemId(p0: Int): Long {
             // Ids are plain positions, so they change whenever the list is sorted again or gets
             // shorter.
             return p0.toLong();
        }

        override fun getItem(position: Int): Any {
            return items[position];
        }

        override fun getCount(): Int {
            return items.size;
        }

        /**
         * Inflates a new row on every call and ignores convertView.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


            val info = items[position];
            val inflater = this.context!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.layout_favorite_item, parent, false)
            view.findViewById<TextView>(R.id.favorite_name).text = info.name;
           val adapter = this;
            view.findViewById<Button>(R.id.button_favorite).setOnClickListener {
                // Reads the name from the row's TextView; prefixing it with an empty string turns
                // the CharSequence into a String.
                var name = "" + view.findViewById<TextView>(R.id.favorite_name).text;
                // Passes false and the row's displayed name to ModesDb.setArticleFavorite, so the
                // removal is keyed by name rather than by ID.
                ModesDb.setArticleFavorite(false, name);
                // Rebuilds the fragment's adapter from the view model's list; this is skipped when
                // fragment is unset.
                adapter.fragment?.reloadList();
                Log.d("debug", name);
                // The spoken announcement is sent only while an accessibility service is enabled.
                if(accessibilityManager.isEnabled) {
                    // create an AccessibilityEvent for the view
                    var event = AccessibilityEvent.obtain()

                    // set the type of event
                    event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    event.text.add("favorite has been removed")

                    // send the event via the accessibility manager
                    accessibilityManager.sendAccessibilityEvent(event)

                }
            };

            return view;
        }
    }
}
