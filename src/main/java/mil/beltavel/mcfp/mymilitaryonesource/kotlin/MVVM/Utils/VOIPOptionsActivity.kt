/*
 * Shows a screen offering two calling apps, where tapping either an app's text link or its icon
 * opens the same confirmation dialog for that app's store listing. Each handler builds an
 * OpenExternalLinkCustomDialog, passes the link in its arguments and shows it. It then reports the
 * choice through FirebaseUitlity.callSelected with an app label and this screen's label.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog

class VOIPOptionsActivity : AppCompatActivity() {
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_voip)

        // Goes straight to the base class's back handling, closing this screen.
        findViewById<Button>(R.id.button_back).setOnClickListener(View.OnClickListener { v: View? -> super@VOIPOptionsActivity.onBackPressed() })

        // The text and the icon share one handler, so either target behaves the same.
        findViewById<TextView>(R.id.txtvoiceLink).setOnClickListener(View.OnClickListener { v: View? -> this.goGoogleVoice() })
        findViewById<ImageView>(R.id.voiceIcon).setOnClickListener(View.OnClickListener { v: View? -> this.goGoogleVoice() })

        findViewById<TextView>(R.id.txtskypeLink).setOnClickListener(View.OnClickListener { v: View? -> this.goSkype() })
        findViewById<ImageView>(R.id.skypeIcon).setOnClickListener(View.OnClickListener { v: View? -> this.goSkype() })
    }

    fun goGoogleVoice() {
        val fragment = OpenExternalLinkCustomDialog()
        val bundle = Bundle()
        bundle.putString("URL", "https://play.google.com/store/apps/details?id=com.google.android.apps.googlevoice")
        fragment.setArguments(bundle)
        // Back presses and outside taps won't dismiss the dialog, so the dialog itself must offer
        // a way out.
        fragment.setCancelable(false)
        // Both methods use the same tag, so a tag lookup can't tell which link is open.
        fragment.show(getSupportFragmentManager(), "MyCustomFragment")
        FirebaseUitlity.callSelected("google voice", "voip calling options")
    }

    /**
     * Mirrors goGoogleVoice, with only the store link and analytics label changed.
     */
    fun goSkype() {
        val fragment = OpenExternalLinkCustomDialog()
        val bundle = Bundle()
        bundle.putString("URL", "https://play.google.com/store/apps/details?id=com.skype.raider")
        fragment.setArguments(bundle)
        fragment.setCancelable(false)
        fragment.show(getSupportFragmentManager(), "MyCustomFragment")
        FirebaseUitlity.callSelected("skype", "voip calling options")
    }
}
