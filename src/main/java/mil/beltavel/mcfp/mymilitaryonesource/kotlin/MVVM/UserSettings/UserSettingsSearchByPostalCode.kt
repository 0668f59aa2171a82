/*
 * Lists the host UserSettingsActivity's locations under a city field and lets the user choose one.
 * When a row is tapped, every item in the activity view model's items whose name matches that row
 * is saved to preferences as the installation, and the view model is asked to load it by id. The
 * activity is then told page 2 is done, this fragment removes itself, and page 3 is loaded. The
 * city text, the location list and the view model all live on the activity, so this fragment reads
 * them again on each resume. The back button only removes the fragment, while the location button
 * removes it and then opens the activity's search.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [UserSettingsSearchByPostalCode.newInstance] factory method to
 * create an instance of this fragment.
 */
class UserSettingsSearchByPostalCode : Fragment() {
    private var listLocations: ArrayList<Location> = ArrayList<Location>()

    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Kept so the anonymous item-click listener can remove this fragment, since `this` inside that
     * object expression is the listener, not the fragment.
     */
    var me: UserSettingsSearchByPostalCode = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onResume() {
        super.onResume()

        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // UserSettingsActivity.
        val userSettingsActivity = activity as UserSettingsActivity

        requireView().findViewById<TextView>(R.id.city).setText(userSettingsActivity.city)
        // Focus is posted to run 300 ms later on the main thread, not inside onResume itself, and
        // only while the fragment still has its view.
        requireView().findViewById<TextView>(R.id.city)?.postDelayed({
            view?.findViewById<TextView>(R.id.city)?.requestFocus()
            view?.findViewById<TextView>(R.id.city)?.requestFocusFromTouch()
        }, 300);
        // The adapter is rebuilt on every resume from the activity's listLocations, so the rows
        // show that list as it is now; `activity!!` throws if the fragment is detached.
        val adapter = LocationsListAdapter(activity!!.applicationContext, userSettingsActivity.listLocations)

        requireView().findViewById<ListView>(R.id.searchList).adapter = adapter

        requireView().findViewById<ListView>(R.id.searchList)
            .setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Matching is by name, not by position. If several items share the tapped
                    // name, each match is saved in turn, so the last one stays in preferences, and
                    // getInstallationById runs once per match. `data!!` throws if items is null.
                    val data = userSettingsActivity.viewModel.model.items
                    for (d in data!!) {
                        if (d?.name.equals(userSettingsActivity.listLocations.get(position).name)) {
                            PreferencesUtil.getValueString("installation")
                            PreferencesUtil.save("installation", d?.id.toString())
                            PreferencesUtil.save("installation_name", d?.name.toString())
                            // Blanking these keys keeps location details from an earlier
                            // installation from carrying over to the new one.
                            PreferencesUtil.save("locationModel", "")
                            PreferencesUtil.save("locationEmailId", "")

                            userSettingsActivity.viewModel.getInstallationById(d?.id.toString())
                        }
                    }
                    // Logs the stored installation id, read back after the loop, under the
                    // "installation_name" tag.
                    Log.d(
                        "installation_name",
                        PreferencesUtil.getValueString("installation").toString()
                    )
                    // The order matters: page 2 is marked complete and this fragment is removed
                    // before page 3 is loaded.
                    userSettingsActivity.setPage2Completed(true)

                    var transaction =
                        (activity as UserSettingsActivity).supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down)

                    transaction
                            .remove(me).commit()

                    userSettingsActivity.loadPage3()
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var v: View = inflater.inflate(R.layout.fragment_user_settings_search_by_postal_code, container, false)
        // Removes the fragment with the slide animation. No back-stack entry is added, so system
        // back does not bring it back.
        v.findViewById<Button>(R.id.button_back).setOnClickListener {

            var transaction = (activity as UserSettingsActivity).supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down)

            transaction
                    .remove(this@UserSettingsSearchByPostalCode).commit()
        }

        // Removes this fragment first, then asks the activity to show the search screen in its
        // place.
        v.findViewById<Button>(R.id.button_location).setOnClickListener {
            var transaction = (activity as UserSettingsActivity).supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
            transaction
                    .remove(this@UserSettingsSearchByPostalCode).commit()
            var usa = activity as UserSettingsActivity
            usa.loadSearch()

        }

        return v

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }



    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment UserSettingsSearchByPostalCode.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            UserSettingsSearchByPostalCode().apply {
                // onCreate reads these two strings back into param1 and param2.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
