/*
 * Shows the branch name saved under the "branch" preference and up to three link labels built from
 * the view model's branch info for that name. Tapping a label opens a non-cancelable
 * OpenExternalLinkCustomDialog with that label's URL. The button deletes the preference, replaces
 * container layout5 with FavoritesBranchNoneFragment and sends message 100 to the application
 * handler. The fragment also observes the activity's view model from onCreateView to
 * onDestroyView, and rebuilds emailUrl when it gets a Boolean notification while not stopped.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import java.util.Observable
import java.util.Observer

import kotlin.jvm.JvmStatic

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog

/**
 * Keys under which newInstance stores its two strings and onCreate reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [FavoritesBranchFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FavoritesBranchFragment : Fragment(), Observer {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set by onStop and cleared by onResume, so update ignores notifications while the fragment is
     * stopped.
     */
    var stopped = false
    var emailUrl = ""
    var webSiteUrl = ""
    var installationUrl = ""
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
        // This cast throws ClassCastException if the host activity is not a FavoritesActivity.
        val mActivity = activity as FavoritesActivity
        // Added for each new view, because onDestroyView removes it.
        mActivity.viewModel.addObserver(this)
        mActivity.viewModel.installationEmailId
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_favorites_branch, container, false)
        // The same name is shown uppercased and used to look up the branch info.
        val theBranch = PreferencesUtil.getValueString("branch").toString()
        val myTextView: TextView = view.findViewById(R.id.branch_name)
        myTextView.text = theBranch.toUpperCase()

        // The click listeners capture these, so a label with no matching urlList entry keeps an
        // empty URL.
        var theURL1 = ""
        var theURL2 = ""
        var theURL3 = ""

        // The second and third labels start hidden and are shown only when urlList is long enough.
        view.findViewById<TextView>(R.id.branch2_url).visibility = View.GONE
        view.findViewById<TextView>(R.id.branch3_url).visibility = View.GONE

        val branchInfo = mActivity.viewModel.getBranchInfo(theBranch)
        // Dropping the space after commas means the split pieces have no leading space; for
        // example "A, B" becomes "A,B" and splits into ["A","B"]. The !! throws if cardContent or
        // url is null.
        val textDisplay = branchInfo.cardContent!!.replace(", ", ",")
        val urlList = branchInfo.url!!.replace(", ", ",").split(',')!!
        // textList is read at urlList's indexes, so it needs at least as many entries, or the
        // label lookup throws IndexOutOfBoundsException.
        val textList = textDisplay.split(',')!!

        // split always returns at least one element, so an empty url string gives [""] and hides
        // the first label.
        if (urlList[0] != "") {
            theURL1 = urlList[0]
            view.findViewById<TextView>(R.id.branch1_url).text = textList[0].toUpperCase()
            view.findViewById<TextView>(R.id.branch1_url).visibility = View.VISIBLE
        } else{
            view.findViewById<TextView>(R.id.branch1_url).visibility = View.GONE
        }
        // For example, url "a,b" gives size 2, so labels 1 and 2 show and label 3 stays hidden.
        if (urlList.size >1){
            theURL2 = urlList[1]
            view.findViewById<TextView>(R.id.branch2_url).text = textList[1].toUpperCase()
            view.findViewById<TextView>(R.id.branch2_url).visibility = View.VISIBLE
        }
        if (urlList.size >2){
            theURL3 = urlList[2]
            view.findViewById<TextView>(R.id.branch3_url).text = textList[2].toUpperCase()
            view.findViewById<TextView>(R.id.branch3_url).visibility = View.VISIBLE
        }

        // Each label passes its own URL under the key "URL". Because setCancelable(false) is set,
        // the dialog must dismiss itself. fragmentManager!! throws if the fragment is detached.
        view.findViewById<TextView>(R.id.branch1_url).setOnClickListener(){
            val textViewDialog = OpenExternalLinkCustomDialog()
            val args = Bundle()
            args.putString("URL", theURL1)
            textViewDialog.setArguments(args);
            textViewDialog.setCancelable(false)
            textViewDialog.show(fragmentManager!!, "MyCustomFragment")
        }
        view.findViewById<TextView>(R.id.branch2_url).setOnClickListener(){
            val textViewDialog = OpenExternalLinkCustomDialog()
            val args = Bundle()
            args.putString("URL", theURL2)
            textViewDialog.setArguments(args);
            textViewDialog.setCancelable(false)
            textViewDialog.show(fragmentManager!!, "MyCustomFragment")
        }
        view.findViewById<TextView>(R.id.branch3_url).setOnClickListener(){
            val textViewDialog = OpenExternalLinkCustomDialog()
            val args = Bundle()
            args.putString("URL", theURL3)
            textViewDialog.setArguments(args);
            textViewDialog.setCancelable(false)
            textViewDialog.show(fragmentManager!!, "MyCustomFragment")
        }
        // The order is: clear the saved branch, show the "none" fragment in layout5, then notify
        // the application handler with message 100.
        view.findViewById<Button>(R.id.button_favorite_sel).setOnClickListener() {
            PreferencesUtil.deleteKey("branch")
            val transaction = mActivity.supportFragmentManager.beginTransaction()
            transaction.replace(R.id.layout5, FavoritesBranchNoneFragment())
            transaction.commit()
            App.applicationContext().handler.sendEmptyMessage(100)
        }
        return view
    }


    override fun onStop(){
        super.onStop()
        stopped = true
    }

    // The view model outlives this view; onCreateView adds the observer again for the next one.
    override fun onDestroyView() {
        super.onDestroyView()
        (activity as FavoritesActivity).viewModel.deleteObserver(this)
    }

    override fun onResume() {
        super.onResume()
        stopped = false
    }

    /**
     * Only a FavoritesViewModel notification with a Boolean argument changes state; any other
     * observable just has its class printed.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (stopped){
            return
        }
        if (o is FavoritesViewModel) {
            if (arg is Boolean) {
                val activity: FavoritesActivity? = activity as? FavoritesActivity
                Log.d("Debug", "set email")
                // If the activity or view model is null, the template appends the text "null" to
                // the URL.
                emailUrl =
                    "https://apps.service.example/MOS/f?p=AMS:5:0::" + "::P5_APP_NAME,P5_MSG_TYPE,P5_EID:MilitaryINSTALLATIONS,Installation%20Address," + activity?.viewModel?.emailId
            }
        }
        else {
            println(o?.javaClass.toString())
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FavoritesBranchFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FavoritesBranchFragment().apply {
                // Kept in the arguments so that onCreate can read them again after the fragment is
                // recreated.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
