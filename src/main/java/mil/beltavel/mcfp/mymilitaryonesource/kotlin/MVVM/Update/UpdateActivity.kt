/*
 * Shows an update prompt built from a serialized view model passed in the launching intent, and
 * hides the cancel option when the update is forced. The cancel button returns to the home screen,
 * and the update button opens the store listing. Each button logs which choice was made, together
 * with the message text. The store is tried through its market scheme first, and falls back to the
 * web page if no app handles that scheme.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Update

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.Observable
import java.util.Observer

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity

class UpdateActivity : AppCompatActivity(), Observer {
    var viewModel: UpdateViewModel? = null
    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        val extras = intent.extras
        if(extras != null) {
            // The extra must be an UpdateViewModel, and casting a missing extra throws.
            viewModel = intent.getSerializableExtra("viewModel") as UpdateViewModel
        }
        // The !! throws when no view model or settings arrived, so the screen cannot open without
        // them.
        if(viewModel?.model?.appUpdateSettings!!.forceUpdate) {
            val cancelButton = findViewById<Button>(R.id.buttonCancel)
            cancelButton.visibility = View.INVISIBLE
        }
        val text = findViewById<TextView>(R.id.text)
        text.text = viewModel?.model?.appUpdateSettings?.updateMessage

        val cancelButton =  findViewById<Button>(R.id.buttonCancel)
        cancelButton.setOnClickListener{
            // Starts the home screen without finishing this one, so the prompt stays on the back
            // stack.
            startActivity(Intent(this, HomeActivity::class.java))
            var text =  findViewById<TextView>(R.id.text)
            FirebaseUitlity.updateInteraction(text.text.toString(), "no thanks")

        }

        val updateButton =  findViewById<Button>(R.id.buttonUpdate)
        updateButton.setOnClickListener {
            var text =  findViewById<TextView>(R.id.text)
            FirebaseUitlity.updateInteraction(text.text.toString(), "update now")
            openAppInGooglePlay(this)
        }
    }

     fun openAppInGooglePlay(activity: Activity) {
        try {
            val uri = "market://details?id=" + "mil.beltavel.mcfp.mymilitaryonesource"
            val intent = (Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            activity.startActivity((intent))
        } catch (e: ActivityNotFoundException) {
            val uri: String = ("https://play.google.com/store/apps/details?id="
                    + "mil.beltavel.mcfp.mymilitaryonesource")
            val intent = (Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            activity.startActivity(intent)
        }
    }

    /**
     * Notifications from anything other than UpdateViewModel only print the sender's class name.
     */
    override fun update(o: Observable?, arg: Any?) {
        when(o) {
            is UpdateViewModel -> {
                if (arg is Boolean) {

                }
            }
            else -> {
                println(o?.javaClass.toString())
            }
        }
    }
}
