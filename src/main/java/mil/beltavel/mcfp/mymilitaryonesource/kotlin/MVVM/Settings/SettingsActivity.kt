/*
 * Shows the saved branch, installation name and role, and offers back and edit-personal actions.
 * onCreate fills the text views from PreferencesUtil. It then registers itself as a
 * java.util.Observer on a new SettingsViewModel before calling getInstallation, so any
 * notification sent during that call reaches update. update replaces the installation text with
 * the first location's name.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import java.util.Observable
import java.util.Observer

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings.UserSettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

class SettingsActivity : AppCompatActivity(), Observer {
    /**
     * Nullable until onCreate creates it.
     */
    var settingsViewModel: SettingsViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        findViewById<TextView>(R.id.txtBranch).text = PreferencesUtil.getValueString("branch")
        findViewById<TextView>(R.id.txtInstallation).text = PreferencesUtil.getValueString("installation_name")
        findViewById<TextView>(R.id.txtRole).text = PreferencesUtil.getValueString("USER_DESCRIPTION")

        findViewById<Button>(R.id.button_back).setOnClickListener(View.OnClickListener {
            super.onBackPressed() })
        findViewById<TextView>(R.id.txtEditPersonal).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, UserSettingsActivity::class.java))
            // Opens the editor, then runs the back action so this screen closes behind it.
            super.onBackPressed()
        })
        settingsViewModel = SettingsViewModel()
        settingsViewModel?.addObserver(this)

        // A false result blanks the installation name that was read from preferences above.
        if (!settingsViewModel!!.getInstallation()) {
            findViewById<TextView>(R.id.txtInstallation).text = ""
        }
    }

    override fun update(o: Observable?, arg: Any?) {
        if (o is SettingsViewModel) {
            if (arg is Boolean) {
                // Any Boolean notification shows the first location's name. With no entry, the
                // name saved with the installation stays.
                findViewById<TextView>(R.id.txtInstallation).text = settingsViewModel?.locationsModel?.items?.firstOrNull()?.name ?: return
            }
        } else {
            // Notifications from any other Observable are only printed to standard output.
            println(o?.javaClass)
        }
    }
}
