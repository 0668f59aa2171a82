/*
 * Offers two ways to contact a consultant and logs each choice with the analytics helper before
 * acting on it. The call option passes the consultant phone string to the App's bottom dialog, and
 * the internet calling option starts the VOIP options screen.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Connect

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.VOIPOptionsActivity

/**
 * Ways to reach a consultant: a call (the call sheet) or internet calling (VOIP options).
 */
class ConnectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_connect)
        // Back only finishes this screen, returning to whatever started it.
        findViewById<Button>(R.id.button_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.connectCall).setOnClickListener {
            FirebaseUitlity.connectInteraction("call", "connect", "call")
            // The App object shows the dialog with this activity as its host and "connect" as its
            // source label.
            App.applicationContext().showBottomDialog(this, getString(R.string.consultant_phone), "connect")
        }
        findViewById<TextView>(R.id.connectVoip).setOnClickListener {
            FirebaseUitlity.connectInteraction("voip", "connect", "call")
            startActivity(Intent(this, VOIPOptionsActivity::class.java))
        }
    }
}
