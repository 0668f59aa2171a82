/*
 * Shows the About screen. The back button runs the default back handling, and each of four
 * tappable images or texts opens OpenExternalLinkCustomDialog with its web address passed under
 * the "URL" argument key. Each dialog is built fresh per tap, made non-cancelable and shown under
 * the same fragment tag.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog

class AboutActivity : AppCompatActivity() {

      override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)


        findViewById<Button>(R.id.button_back).setOnClickListener {
            // Calls the AppCompatActivity back handling directly, which finishes this screen.
            super.onBackPressed()
        }

        findViewById<ImageView>(R.id.bonesource).setOnClickListener {

            var customDialog = OpenExternalLinkCustomDialog()
            val bundle = Bundle()
            bundle.putString("URL", "http://www.militaryonesource.mil")
            // The dialog reads the address from its arguments, so the bundle must be set before
            // show.
            customDialog.arguments = (bundle)
            // A non-cancelable dialog ignores back presses and outside touches, so only its own
            // controls can close it.
            customDialog.isCancelable=false
            // All four links share this tag, so a tag lookup returns whichever dialog was added
            // most recently.
            customDialog.show(supportFragmentManager,"MyCustomFragment")
        }

        findViewById<TextView>(R.id.txtEligibilty).setOnClickListener {
            var customDialog = OpenExternalLinkCustomDialog()
            val bundle = Bundle()
            bundle.putString("URL", "https://www.militaryonesource.mil/confidential-help/non-medical-counseling/military-onesource/eligibility-for-confidential-non-medical-support-services/")
            customDialog.arguments = (bundle)
            customDialog.isCancelable=false
            customDialog.show(supportFragmentManager,"MyCustomFragment")

        }

        findViewById<TextView>(R.id.txtLegalAdmin).setOnClickListener {
            var customDialog = OpenExternalLinkCustomDialog()
            val bundle = Bundle()
            bundle.putString("URL", "https://www.militaryonesource.mil/legal-security")
            customDialog.arguments = (bundle)
            customDialog.isCancelable=false
            customDialog.show(supportFragmentManager,"MyCustomFragment")
        }

        findViewById<ImageView>(R.id.dod).setOnClickListener {
            var customDialog = OpenExternalLinkCustomDialog()
            val bundle = Bundle()
            bundle.putString("URL", "https://www.defense.gov/")
            customDialog.arguments = (bundle)
            customDialog.isCancelable=false
            customDialog.show(supportFragmentManager,"MyCustomFragment")
        }
    }
}
