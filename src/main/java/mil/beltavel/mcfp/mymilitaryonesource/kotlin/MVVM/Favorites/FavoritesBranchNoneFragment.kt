package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import mil.beltavel.mcfp.mymilitaryonesource.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FavoritesBranchNoneFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FavoritesBranchNoneFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Requires FavoritesActivity as host; the click handler uses its fragment manager and
        // favoritesFragmentM.
        val mActivity = activity as FavoritesActivity
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_favorites_branch_none, container, false)
        // Nullable lookup: if the layout lacks this id, no listener is attached.
        val Button: Button? = view.findViewById(R.id.button_favorites_select)
        Button?.setOnClickListener() {
            val transaction = mActivity.supportFragmentManager.beginTransaction()
            // favoritesFragmentM must be set before the click, or the !! throws.
            transaction.replace(R.id.layout5, mActivity.favoritesFragmentM!!)
            transaction.commit()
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
         * @return A new instance of fragment FavoritesBranchNoneFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesBranchNoneFragment().apply {
                // Kept in arguments so both values survive fragment recreation.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
