/*
 * Shows the update prompt built from the remote settings held by the attached UpdateViewModel, so
 * viewModel must be assigned before the fragment creates its view. When forceUpdate is true, the
 * cancel button is hidden and the title reads Update Required. Otherwise the user may decline.
 * Each button first reports the tapped choice, along with the title, to FirebaseUitlity. Declining
 * moves on to the settings or home screen, while updating opens the store listing and then ends
 * the process.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import kotlin.system.exitProcess

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.SplashActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

class UpdateCustomDialog : DialogFragment() {

    var viewModel: UpdateViewModel? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val dialog: Dialog? = dialog
        val window: Window? = dialog!!.getWindow()
        window?.setBackgroundDrawableResource(R.drawable.rounded_corned);
        val mainView = inflater.inflate(R.layout.update_dialog_layout, container, false)
        // The host is cast to SplashActivity, so showing this dialog from any other activity
        // throws ClassCastException. The same reference starts every intent below.
        val homeActivity = activity as SplashActivity
        // The !! throws unless the model and its update settings have already loaded.
        val force_update = viewModel?.model?.appUpdateSettings?.forceUpdate!!
        //hide cancel button if forced update is set to true
        if (force_update) {
            // INVISIBLE keeps the button's space in the layout while blocking taps.
            mainView.findViewById<Button>(R.id.buttonCancel).visibility = View.INVISIBLE
            mainView.findViewById<TextView>(R.id.title).text = "Update Required"
        } else {
            mainView.findViewById<TextView>(R.id.title).text = "Update Available"
        }
        mainView.findViewById<TextView>(R.id.message).text =
            viewModel?.model?.appUpdateSettings?.updateMessage
        //cancel button here ask for new update later and move on
        mainView.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // The title text is the label that tells forced prompts from optional ones in the
            // report.
            FirebaseUitlity.updateInteraction(
                mainView.findViewById<TextView>(R.id.title).text as String,
                "no thanks"
            )
            // The flag is cleared before navigating, so only the first decline routes to
            // UserSettingsActivity.
            if(PreferencesUtil.isFirstTimeLaunched){
                PreferencesUtil.isFirstTimeLaunched = false
                startActivity(Intent(homeActivity, UserSettingsActivity::class.java))
            }else{
                startActivity(Intent(homeActivity, HomeActivity::class.java))
            }
        }
        //send the usert to google play once button is clicked 
        mainView.findViewById<Button>(R.id.buttonUpdate).setOnClickListener {
            FirebaseUitlity.updateInteraction(
                mainView.findViewById<TextView>(R.id.title).text as String,
                "update now"
            )
            // exitProcess(-1) runs right after the store intent is sent, so the app does not
            // return to the splash flow.
            openAppInGooglePlay(homeActivity)
            //exit process
            exitProcess(-1)
        }
        return mainView
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        super.onPause()
    }


    //send the usert to google play if not find resort to browser
    fun openAppInGooglePlay(activity: Activity) {
        // When no app handles the market: URI, ActivityNotFoundException is thrown and the https
        // listing is opened instead. The fallback call is not caught.
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + "mil.beltavel.mcfp.mymilitaryonesource")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + "mil.beltavel.mcfp.mymilitaryonesource")
                )
            )
        }
    }
}
