/*
 * Wraps each main screen in one shared frame. onCreate sets the base layout with its drawer and
 * bottom bar, and subclasses then call setContentLayout to fill the content frame and setSelected
 * to mark their tab. The bottom bar compares each tap with ownTab and starts the tapped screen,
 * reaching Home through goHome so an existing Home is reused. The side menu starts one of a fixed
 * set of screens. The drawer's open state is copied into the App object's isDrawerMenuOpen flag
 * for other code to read.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites.FavoritesActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.guidesActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.HomeActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Settings.SettingsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial.IntroSliderActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.AboutActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.VOIPOptionsActivity

/**
 * Frame of the main screens: the screen's own layout above the bottom navigation (Home, MilLife
 * guides, Benefits) and a side menu for the screens nothing else opens.
 */
open class BaseActivity : AppCompatActivity() {
    /** Which bottom navigation tab this screen belongs to: 0 Home, 1 guides, 2 benefits. */
    open var myPageRefIndex = 0

    /**
     * Indexed by myPageRefIndex, so this order must match that field's numbering; an index outside
     * 0..2 throws in onCreate.
     */
    private val tabs = listOf(R.id.navigation_home, R.id.navigation_milife, R.id.navigation_benefits)

    /** The tab the screen marks as its own (setSelected): a tap on it opens nothing. */
    private var ownTab = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses super.setContentView for the frame. A screen's own layout goes into content_frame
        // through setContentLayout, which needs this layout to be set first.
        super.setContentView(R.layout.activity_base)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                App.applicationContext().isDrawerMenuOpen = true
            }

            override fun onDrawerClosed(drawerView: View) {
                App.applicationContext().isDrawerMenuOpen = false
            }
        })
        findViewById<Button>(R.id.button_menu).setOnClickListener { drawer.openDrawer(GravityCompat.END) }
        findViewById<NavigationView>(R.id.side_menu).setNavigationItemSelectedListener { item ->
            FirebaseUitlity.menuItemSelected(item.title.toString())
            drawer.closeDrawer(GravityCompat.END)
            // Any side-menu item not listed here, including an unexpected id, opens the tutorial
            // slider.
            val screen = when (item.itemId) {
                R.id.menu_settings -> SettingsActivity::class.java
                R.id.menu_favorites -> FavoritesActivity::class.java
                R.id.menu_about -> AboutActivity::class.java
                R.id.menu_voip -> VOIPOptionsActivity::class.java
                else -> IntroSliderActivity::class.java
            }
            startActivity(Intent(this, screen))
            // Returning true lets the side menu show the item as selected.
            true
        }
        val navigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // An overridden myPageRefIndex already holds its value here, because subclass construction
        // ends before onCreate runs; a later setSelected call from the subclass replaces this
        // value.
        ownTab = tabs[myPageRefIndex]
        // Set before the listener is attached, so marking the tab starts no screen.
        navigation.selectedItemId = ownTab
        navigation.setOnItemSelectedListener { item ->
            if (item.itemId != ownTab) {
                FirebaseUitlity.navItemSelected(item.title.toString(), javaClass.simpleName)
                when (item.itemId) {
                    R.id.navigation_home -> goHome()
                    R.id.navigation_milife -> startActivity(Intent(this, guidesActivity::class.java))
                    R.id.navigation_benefits -> startActivity(Intent(this, BenefitsActivity::class.java))
                }
            }
            // Returning false keeps the bar from moving its highlight to the tapped tab, so it
            // stays on this screen's tab while the new screen starts.
            false
        }
    }

    /** Puts the screen's own layout into the frame. */
    fun setContentLayout(layoutId: Int) {
        val content = findViewById<FrameLayout>(R.id.content_frame)
        // Clearing first means a second call replaces the earlier layout instead of stacking on
        // top of it.
        content.removeAllViews()
        layoutInflater.inflate(layoutId, content, true)
    }

    /** Marks the bottom navigation tab the screen shows. */
    fun setSelected(itemId: Int) {
        // Updating ownTab here is what makes taps on this tab do nothing in the bottom bar
        // listener.
        ownTab = itemId
        findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(itemId)?.isChecked = true
    }

    /** Shows the All/Categories tab [selected] as chosen and [other] as not. */
    protected fun selectTab(selected: Int, other: Int) {
        findViewById<TextView>(selected).setBackgroundResource(R.drawable.category_selector_box)
        findViewById<TextView>(selected).setTextColor(Color.WHITE)
        findViewById<TextView>(other).setBackgroundResource(R.drawable.category_selector_box_u)
        findViewById<TextView>(other).setTextColor(Color.parseColor("#194867"))
    }

    /** The list scroll state a fragment handed back under [key]. */
    protected fun state(bundle: Bundle?, key: String): Parcelable? = bundle?.getParcelable(key)

    fun goHome() {
        val intent = Intent(this, HomeActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP finishes any screens above an existing Home and hands that
        // Home the intent instead of creating a new one; with no Home in the stack, a new one
        // starts.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }
}
