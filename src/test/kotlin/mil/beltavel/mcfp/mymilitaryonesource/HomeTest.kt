/*
 * Robolectric tests that drive the home card list, the leave-app link dialog, the About, VOIP and
 * Connect screens, the in-app web view, the tutorial slider and the side menu, and check what each
 * tap opens. Most tests build an activity, click a view, run the main looper with idle, and then
 * read the next started intent from the activity's shadow. Taps that only show a dialog are
 * checked through the fragment tagged "MyCustomFragment" or through app.mBottomDialog instead. The
 * home helper saves a branch preference before the screen is built, and the first test checks the
 * resulting card titles in order.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.card.MaterialCardView
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.waitUntil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Connect.ConnectActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.Card
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeViewCardsListAdapter
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.ViewHolder
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial.IntroSliderActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.AboutActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.VOIPOptionsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.WebviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Home, the small screens, the tutorial. */
class HomeTest : HostTest() {

    /**
     * Saves the branch preference before AppHost.home is called, so the screen that gets built
     * sees "Army"; the first test then finds a card with that title in the sixth position.
     */
    private fun home(): HomeActivity {
        PreferencesUtil.save("branch", "Army")
        return AppHost.home()
    }

    /** Binds the card titled [title] as Home shows it and taps it. */
    private fun tap(home: HomeActivity, title: String): Intent? {
        val adapter = home.findViewById<RecyclerView>(R.id.cardsList).adapter as HomeViewCardsListAdapter
        // Makes its own holder of view type 0 rather than using rows the RecyclerView has laid
        // out, then binds it at the index of the matching title; a title missing from items gives
        // index -1 and the bind fails.
        val holder = adapter.createViewHolder(home.findViewById(R.id.cardsList), 0)
        adapter.bindViewHolder(holder, adapter.items.indexOfFirst { it.cardTitle == title })
        holder.itemView.findViewById<MaterialCardView>(R.id.cardlayout).performClick()
        idle()
        // nextStartedActivity takes the queued intent off the shadow's queue, so each call sees
        // only what this tap started; a tap that only shows a dialog leaves it null, hence the
        // nullable return.
        return shadowOf(home).nextStartedActivity
    }

    /**
     * Looks up the link dialog by the tag it is shown under; the cast throws if that tag holds no
     * fragment or a fragment of another type.
     */
    private fun leaveAppDialog(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentByTag("MyCustomFragment") as OpenExternalLinkCustomDialog

    @Test
    fun homeCardsOpenWhatTheyPointAt() {
        val home = home()
        val adapter = home.findViewById<RecyclerView>(R.id.cardsList).adapter as HomeViewCardsListAdapter
        // The order is part of the check: the bind at index 5 below relies on it, while tap looks
        // cards up by title.
        assertEquals(listOf("Talk to a Consultant", "TRICARE Health Coverage", "Moving Guide", "Connect With Us", "About This App", "Army"),
            adapter.items.map(Card::cardTitle))
        val holder = adapter.createViewHolder(home.findViewById(R.id.cardsList), 0)
        // Position 5 is the branch card, whose body text and "VISIT" label come from the saved
        // branch.
        adapter.bindViewHolder(holder, 5)
        assertEquals("Army Family Programs", holder.itemView.findViewById<TextView>(R.id.content).text.toString().trim())
        assertEquals("VISIT", holder.itemView.findViewById<TextView>(R.id.buttontext).text)
        // A recycled holder shows nothing of its earlier card.
        adapter.bindViewHolder(holder, 4)
        // Card 4 and then card 0 share one holder, so anything binding card 4 changed must be
        // undone when card 0 is bound; both the recommended badge and the button text must come
        // back VISIBLE.
        adapter.bindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.buttonRecommended).visibility)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.buttontext).visibility)
        (holder as ViewHolder).bind(Card(0, 0, "url", "Relocation Tools", "Plan your move", "Open", "url", "https://www.example.com/relocation", "false"))
        // The hand-built Card above is bound through ViewHolder.bind directly, outside the
        // adapter, and its header and button text must show as given.
        assertEquals("Relocation Tools", holder.itemView.findViewById<TextView>(R.id.header).text)
        assertEquals("Open", holder.itemView.findViewById<TextView>(R.id.buttontext).text)

        // A benefit card starts BenefitsDetailActivity and also leaves exactly that benefit in
        // app.listBenefits, which the next line checks.
        val benefit = tap(home, "TRICARE Health Coverage")!!
        assertEquals(BenefitsDetailActivity::class.java.name, benefit.component!!.className)
        assertEquals(listOf("TRICARE Health Coverage"), app.listBenefits.map { it.benefit })
        // The detail screen is built from the very intent the tap produced, so the extras the card
        // put in are what the screen reads to show the benefit name.
        val detail = Robolectric.buildActivity(BenefitsDetailActivity::class.java, benefit).setup().get()
        idle()
        assertEquals("TRICARE Health Coverage", detail.findViewById<TextView>(R.id.benefit_name).text)

        assertEquals(GuidesDetailActivity::class.java.name, tap(home, "Moving Guide")!!.component!!.className)
        assertEquals(listOf("Moving Guide"), app.listGuides.map { it.guide })

        // The branch card starts no activity; it shows the leave-app dialog, with the link held in
        // its arguments under "URL".
        tap(home, "Army")
        assertEquals("https://www.armyfamilies.example.com", leaveAppDialog(home).requireArguments().getString("URL"))

        assertEquals(ConnectActivity::class.java.name, tap(home, "Connect With Us")!!.component!!.className)
        // About opens the in-app web view and passes the page in the "URL" extra rather than in
        // the intent data.
        val about = tap(home, "About This App")!!
        assertEquals(WebviewActivity::class.java.name, about.component!!.className)
        assertEquals("https://www.militaryonesource.mil/about-us", about.getStringExtra("URL"))
    }

    /**
     * Hosts the dialog in an AboutActivity and sets the "URL" argument before show, since the
     * dialog reads it through requireArguments; idle lets the fragment create its view before
     * requireView is called.
     */
    private fun dialogFor(url: String): Pair<FragmentActivity, View> {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val dialog = OpenExternalLinkCustomDialog()
        dialog.arguments = android.os.Bundle().apply { putString("URL", url) }
        dialog.show(about.supportFragmentManager, "MyCustomFragment")
        idle()
        return about to dialog.requireView()
    }

    @Test
    fun leaveAppDialogWordingAndContinue() {
        val (_, gov) = dialogFor("https://www.tricare.example.mil/plans")
        val govText = gov.findViewById<TextView>(R.id.dialog_external_link_title).text.toString()
        // A .mil host gets the federal-resource wording; the app name is then cut out of it so the
        // other case can be checked without hardcoding it.
        assertTrue(govText.endsWith(" app and be taken to another federal government resource."))
        val (activity, other) = dialogFor("https://www.childcareaware.example.org/fee-assistance")
        // For a title "You are about to leave the X app and be taken to …", this yields X, and the
        // non-government title must then read "You are about to leave X.".
        val appName = govText.removePrefix("You are about to leave the ").substringBefore(" app and be taken")
        assertEquals("You are about to leave $appName.", other.findViewById<TextView>(R.id.dialog_external_link_title).text)
        // Continue starts an ACTION_VIEW intent from the hosting activity with the dialog's URL as
        // its data.
        other.findViewById<Button>(R.id.buttonContinue).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://www.childcareaware.example.org/fee-assistance", intent.dataString)
    }

    @Test
    fun aboutVoipAndConnectLinks() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The legal link on About goes through the same leave-app dialog rather than opening a
        // browser directly.
        about.findViewById<TextView>(R.id.txtLegalAdmin).performClick()
        idle()
        assertEquals("https://www.militaryonesource.mil/legal-security", leaveAppDialog(about).requireArguments().getString("URL"))

        val voip = Robolectric.buildActivity(VOIPOptionsActivity::class.java).setup().get()
        voip.findViewById<TextView>(R.id.txtskypeLink).performClick()
        idle()
        assertEquals("https://play.google.com/store/apps/details?id=com.skype.raider", leaveAppDialog(voip).requireArguments().getString("URL"))

        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()
        connect.findViewById<TextView>(R.id.connectCall).performClick()
        // Connect's call item shows a bottom sheet kept in app.mBottomDialog and starts nothing,
        // while its VOIP item starts VOIPOptionsActivity.
        assertTrue(app.mBottomDialog!!.isShowing)
        connect.findViewById<TextView>(R.id.connectVoip).performClick()
        assertEquals(VOIPOptionsActivity::class.java.name, shadowOf(connect).nextStartedActivity.component!!.className)
    }

    @Test
    fun webViewLinksPhoneNumbersAndOpensTheCallSheet() {
        // The value of AppHost.server is unused; the test relies only on reading it before the
        // page on localhost:18443 is requested.
        AppHost.server
        val intent = Intent(app, WebviewActivity::class.java)
            .putExtra("URL", "https://localhost:18443/files/pages/contact.html").putExtra("fromString", true)
        val web = Robolectric.buildActivity(WebviewActivity::class.java, intent).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        // The page reaches the WebView through loadDataWithBaseURL, so the test polls for that
        // call's record and then reads the HTML the screen passed in.
        assertTrue(waitUntil { shadowOf(view).lastLoadDataWithBaseURL != null })
        val html = shadowOf(view).lastLoadDataWithBaseURL.data
        // Plain phone numbers in the fetched page are wrapped in tel: links, both with and without
        // the leading "1-".
        assertTrue(html.contains("from overseas, <a href=\"tel:800-555-0100\">800-555-0100</a>"))
        assertTrue(html.contains("Call <a href=\"tel:1-800-555-0100\">1-800-555-0100</a> or"))

        // A link the page opens in a new window opens in the WebView shown.
        val transport = view.WebViewTransport()
        // Simulates the page opening a new window: the Message carries a WebViewTransport, the
        // chrome client must put a WebView into it, and a URL that new view is asked to load must
        // end up loaded in the WebView on screen.
        shadowOf(view).webChromeClient.onCreateWindow(view, false, true, android.os.Message.obtain(android.os.Handler(android.os.Looper.getMainLooper()), 0, transport))
        shadowOf(transport.webView).webViewClient.shouldOverrideUrlLoading(transport.webView, "https://localhost:18443/files/pages/contact.html#hours")
        assertEquals("https://localhost:18443/files/pages/contact.html#hours", shadowOf(view).lastLoadedUrl)

        // A tel: link is intercepted (the client returns true) and opens the call sheet with the
        // skype and voice rows hidden; tapping the phone row starts an intent carrying the same
        // tel: URI.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, "tel:800-555-0100"))
        val sheet = app.mBottomDialog!!
        assertTrue(sheet.isShowing)
        assertEquals(View.GONE, sheet.findViewById<LinearLayout>(R.id.skype)!!.visibility)
        assertEquals(View.GONE, sheet.findViewById<LinearLayout>(R.id.voice)!!.visibility)
        sheet.findViewById<LinearLayout>(R.id.phone)!!.performClick()
        assertEquals("tel:800-555-0100", shadowOf(web).nextStartedActivity.dataString)
    }

    @Test
    fun webViewPageThatCannotBeFetchedLeavesTheAppRunning() {
        AppHost.server
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the default uncaught exception handler so a crash on a background thread is
        // recorded in crashes; the finally block puts the earlier handler back for later tests.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            val intent = Intent(app, WebviewActivity::class.java)
                .putExtra("URL", "https://localhost:18443/files/pages/missing.html").putExtra("fromString", true)
            Robolectric.buildActivity(WebviewActivity::class.java, intent).setup()
            // Waits for a crash to be recorded, with 2 as the limit; the result is ignored because
            // the empty-list assertion after it is the actual check.
            waitUntil(2) { crashes.isNotEmpty() }
            assertEquals(listOf<Throwable>(), crashes)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun tutorialWalksFourPagesAndStoresTheSetting() {
        val tutorial = Robolectric.buildActivity(IntroSliderActivity::class.java).setup().get()
        val pager = tutorial.findViewById<ViewPager2>(R.id.vpIntroSlider)
        val next = tutorial.findViewById<TextView>(R.id.tvNext)
        // Three taps on Next move from page 0 through pages 1, 2 and 3, one page per tap, and on
        // the last page the label reads "Get Started".
        for (page in 1..3) {
            next.performClick()
            idle()
            assertEquals(page, pager.currentItem)
        }
        assertEquals("Get Started", next.text)
        // Ticking the box stores the show-tutorial setting at once, before Next is tapped to
        // finish.
        tutorial.findViewById<CheckBox>(R.id.checkBox5).performClick()
        assertTrue(PreferencesUtil.getShowTutorial())
        next.performClick()
        assertTrue(tutorial.isFinishing)

        // A fresh instance reads the stored setting, so its checkbox starts ticked; the close
        // button finishes the screen as well.
        val again = Robolectric.buildActivity(IntroSliderActivity::class.java).setup().get()
        assertTrue(again.findViewById<CheckBox>(R.id.checkBox5).isChecked)
        again.findViewById<ImageButton>(R.id.close_button).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun sideMenuOpensTheScreensNothingElseOpens() {
        val home = home()
        val menu = home.findViewById<com.google.android.material.navigation.NavigationView>(R.id.side_menu)
        // Pairs each menu item id with the simple class name of the screen it must start; only the
        // part after the last dot is compared, so the package does not matter.
        for ((item, screen) in listOf(R.id.menu_settings to "SettingsActivity", R.id.menu_favorites to "FavoritesActivity",
                R.id.menu_about to "AboutActivity", R.id.menu_voip to "VOIPOptionsActivity", R.id.menu_tutorial to "IntroSliderActivity")) {
            // performIdentifierAction runs the item's handler as if the user picked it from the
            // menu.
            menu.menu.performIdentifierAction(item, 0)
            assertEquals(screen, shadowOf(home).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        }
        // The bottom navigation reports the screen it was used on.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_benefits
        // Passes if any log line under the tag "FA" starts with the event name and contains
        // screen_name=HomeActivity; ShadowLog keeps every line logged during the test, so other
        // lines do not matter.
        assertTrue(ShadowLog.getLogsForTag("FA").any { it.msg.startsWith("event navigationSelected") && "screen_name=HomeActivity" in it.msg })
    }
}
