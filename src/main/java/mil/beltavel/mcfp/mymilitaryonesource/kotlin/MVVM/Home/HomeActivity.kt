/*
 * Shows the home cards in a list and registers itself with the App so the App's main-thread
 * handler can refresh it. Each loadCards call reads the cards afresh and sets a new adapter.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial.IntroSliderActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * Home: the cards from the content database. It reloads them when the app reports a new
 * database (100) or new home images (200).
 */
class HomeActivity : BaseActivity() {
    override var myPageRefIndex = 0
    val viewModel = HomeViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_home)
        setSelected(R.id.navigation_home)
        val app = App.applicationContext()
        app.homeActivity = this
        // The handler works on whichever Home is registered when a message arrives. It consumes
        // every message but acts only on 100 and 200.
        app.handler = Handler(Looper.getMainLooper()) { message ->
            if (message.what == 100 || message.what == 200) app.homeActivity?.loadCards()
            true
        }
        findViewById<RecyclerView>(R.id.cardsList).layoutManager = LinearLayoutManager(this)
        loadCards()
        app.inAppMessaging()
        // The tutorial starts on top of Home when the saved preference asks for it.
        if (PreferencesUtil.getShowTutorial()) {
            startActivity(Intent(this, IntroSliderActivity::class.java))
        }
    }

    fun loadCards() {
        findViewById<RecyclerView>(R.id.cardsList).adapter = HomeViewCardsListAdapter(viewModel.getCards(), this)
    }

    override fun onDestroy() {
        val app = App.applicationContext()
        // Cleared only if it still points to this instance, so a newer Home that registered itself
        // stays in place.
        if (app.homeActivity === this) app.homeActivity = null
        super.onDestroy()
    }
}
