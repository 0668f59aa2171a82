package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.content.Context
import android.content.SharedPreferences
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App

/**
 * The app's saved settings (audience, branch, installation, first launch, tutorial) in one
 * preferences file.
 */
object PreferencesUtil {
    private const val FIRST_TIME_LAUNCHED = "FIRST_TIME_LAUNCHED"
    private const val SHOW_TUTORIAL = "SHOW_TUTORIAL"

    private val preferences: SharedPreferences
        get() = App.applicationContext().getSharedPreferences("mymilitaryonesource", Context.MODE_PRIVATE)

    fun save(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    fun getValueString(key: String): String? = preferences.getString(key, null)

    fun deleteKey(key: String) {
        preferences.edit().remove(key).apply()
    }

    /**
     * True until the first launch has gone past the splash screen.
     */
    var isFirstTimeLaunched: Boolean
        get() = preferences.getBoolean(FIRST_TIME_LAUNCHED, true)
        set(value) = preferences.edit().putBoolean(FIRST_TIME_LAUNCHED, value).apply()

    /**
     * Whether Home opens the tutorial when it starts; off until the tutorial's checkbox turns it on.
     */
    fun getShowTutorial(): Boolean = preferences.getBoolean(SHOW_TUTORIAL, false)

    fun setShowTutorial(show: Boolean) {
        preferences.edit().putBoolean(SHOW_TUTORIAL, show).apply()
    }
}
