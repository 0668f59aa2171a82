/*
 * Lists the guide categories held by the hosting guidesActivity's view model. When a row is
 * tapped, it records that category, asks the activity to load the category's guides, and removes
 * itself. The list's scroll state lives in a file-level variable: setListState saves it and passes
 * it to the activity in a bundle, newInstance and onCreate bring it back in as an argument, and
 * onCreateView restores it. The host must be guidesActivity, because both view setup and the click
 * handler cast activity to it.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Shared by every instance of this fragment, so saved list state outlives the fragment that saved
 * it; null means there is nothing to restore.
 */
internal var guidesListByCategoryViewState : Parcelable ?= null;
internal var guidesListByCategoryViewTag = "GuidesListByCategoryState";

/**
 * A simple [Fragment] subclass.
 * Use the [GuidesCategoriesListFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class GuidesCategoriesListFragment : Fragment() {

    private var guidesListByCategoryView: ListView ?= null;
    /**
     * Supplies one row per category string; getItem returns the string and getItemId returns the
     * position itself.
     */
    class CateogriesAdapter(context: Context, cList : List<String>): BaseAdapter() {
        var categoriesList : List<String>
        var context: Context? = context
        init { categoriesList = cList!! }
        override fun getCount(): Int {
            return categoriesList.size;
        }
        override fun getItem(position: Int): Any {
            return  categoriesList[position];
        }
        override fun getItemId(position: Int): Long {
            return position.toLong();
        }
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var category = categoriesList[position];
            var inflater =  context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            var rowMain = inflater.inflate(R.layout.layout_categories_gridview, parent, false);
            rowMain.findViewById<TextView>(R.id.category).text = category;
            // Screen readers hear the category text followed by " button ", so "Housing" reads as
            // "Housing button ".
            rowMain.contentDescription = rowMain.findViewById<TextView>(R.id.category).text.toString() + " button ";
            return rowMain
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

            // If the arguments lack this key, getParcelable gives null and overwrites any state
            // saved earlier.
            guidesListByCategoryViewState = it.getParcelable<Parcelable>(guidesListByCategoryViewTag);
        }
    }

    fun setListState()
    {
        // Returns null when the ListView has not been created, and that null is then stored and
        // passed on.
        guidesListByCategoryViewState = guidesListByCategoryView?.onSaveInstanceState();
        var bundle = Bundle();
        bundle.putParcelable(guidesListByCategoryViewTag, guidesListByCategoryViewState);
        var guidesActivity : guidesActivity =  (activity as guidesActivity);
        guidesActivity.setGuidesListByCategoryState(bundle);
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view = inflater.inflate(R.layout.fragment_guides_categories_list,container,false);
        var guidesActivity: guidesActivity =  (activity as guidesActivity);
        var context = guidesActivity.applicationContext;
        // The view model's category list must be loaded before this view is built; a null list
        // throws when the adapter is created.
        var categories = guidesActivity.viewModel.guideCategories;

        //Bind adapter to the categories list
        var adapter : CateogriesAdapter = CateogriesAdapter(context, categories!!);
        guidesListByCategoryView = view.findViewById(R.id.gvCategories);
        view.findViewById<ListView>(R.id.gvCategories).adapter = adapter;
        // The restore runs after the adapter is set, so the ListView has items to scroll back to.
        if (guidesListByCategoryView != null && guidesListByCategoryViewState!= null)
        {
            guidesListByCategoryView?.onRestoreInstanceState(guidesListByCategoryViewState);
        }
        //Add the categories click listener
        view.findViewById<ListView>(R.id.gvCategories).setOnItemClickListener{p0,v,p2,p3->
            Log.d("debug", "stop");
            // The category name is read from the tapped row's TextView, not looked up by position
            // in the adapter.
            guidesActivity.viewModel?.selectedCategory = v.findViewById<TextView>(R.id.category).text.toString();
            // Clears any earlier guide choice so that a guide from the previous category is not
            // carried over.
            guidesActivity.viewModel?.selectedGuide = "";
            FirebaseUitlity.browseCategorySelected("guides","guide",v.findViewById<TextView>(R.id.category).text.toString());
            guidesActivity.loadGuidesListByCategory();
            // The state is saved before the removal is committed, while this fragment's ListView
            // still exists.
            setListState();

            //Remove this fragment
            var ft = guidesActivity.supportFragmentManager.beginTransaction();
            // Set before remove so that the removal uses these animations.
            ft.setCustomAnimations(R.anim.slide_up,R.anim.slide_down);
            ft
                .remove(this)
                .commit();

        }
        return view;
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment GuidesCategoriesListFragment.
         */
        @JvmStatic
        fun newInstance(param1: Parcelable?) =
            GuidesCategoriesListFragment().apply {
                arguments = Bundle().apply {

                    // Stored under the same key onCreate reads; a null param1 means no state is
                    // restored.
                    putParcelable(guidesListByCategoryViewTag,param1);
                }
            }
    }


}
