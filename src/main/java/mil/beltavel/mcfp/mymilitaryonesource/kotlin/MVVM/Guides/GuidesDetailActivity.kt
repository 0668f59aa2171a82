/*
 * Shows the guides in App's listGuides as a swipeable pager, one GuidesDetailFragment page per
 * entry, with a back button, a home image and a favorite toggle. onCreate sizes the pager from
 * that list, wires the buttons and registers two page callbacks. The first loads the selected
 * guide into guide, the view model and the favorite button, and the second tracks currentPage. The
 * favorite toggle and dispatchTouchEvent read that shared state, so both fields must follow the
 * pager. The other methods swap fragments into main_container or fragment_container, or start the
 * browser and benefit activities.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.WebviewActivity
import kotlin.math.abs

class GuidesDetailActivity : BaseActivity() {
    /**
     * Saved state passed as arguments to the by-category list fragment in
     * loadGuidesListByCategory, and guidesListState likewise to GuidesListAllFragment in
     * loadGuideList; null passes no arguments.
     */
    var guidesListByCategoryState: Bundle? = null
    var guidesListState: Bundle? = null
    /**
     * The guide on the selected page, set by the page callback and force-unwrapped by the favorite
     * button and analytics calls.
     */
    var guide: Guide? = null
    /**
     * Favorite state of the current guide, reread from the view model on each page change and
     * flipped by the favorite button.
     */
    var favorite: Boolean = false
    var standAlone: Boolean = false
    private lateinit var viewPager: ViewPager2
    var guideFragment: GuidesDetailFragment? = null
    var viewModel: GuidesViewModel = GuidesViewModel()
    var categoriesShown = true

    var stopped: Boolean = false

    private var x1: Float = 0.toFloat()
    private var x2: Float = 0.toFloat()
    /**
     * Horizontal travel, in pixels, that a touch must exceed to count as a swipe.
     */
    val MIN_DISTANCE = 300

    /**
     * Copied from the size of listGuides in onCreate and returned by the adapter, so later changes
     * to the list do not change the page count.
     */
    var NUM_PAGES = 0

    /**
     * Last selected page, kept by the second page callback; a left-to-right swipe leaves the
     * activity only on page 0.
     */
    var currentPage = 0

    override var myPageRefIndex = 1

    override fun onStop() {
        super.onStop()
        stopped = true
    }

    fun loadInAppBrowser(url: String) {
        val intent = Intent(baseContext, WebviewActivity::class.java)
        intent.putExtra("URL", url)
        startActivity(intent)
    }

    fun loadGuidesListByCategory() {
        val trans = supportFragmentManager.beginTransaction()
        val frag = GuieesListGuidesByCategoryFragement()
        frag.arguments =  guidesListByCategoryState

        trans.replace(R.id.main_container, frag)
        trans.commit()
    }
    /**
     * Marks the categories tab as selected and gives the all tab a fixed height of 100 and flat
     * colors, then shows the categories list; loadGuideList does the reverse.
     */
    fun loadCategories() {
        findViewById<TextView>(R.id.buttonCategories).setBackgroundResource(R.drawable.category_selector_box)
        findViewById<TextView>(R.id.buttonCategories).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.buttonCategories).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

        findViewById<TextView>(R.id.buttonAll).setBackgroundResource(0)
        findViewById<TextView>(R.id.buttonAll).layoutParams.height = 100
        findViewById<TextView>(R.id.buttonAll).setBackgroundColor(Color.parseColor("#D6DDE2"))
        findViewById<TextView>(R.id.buttonAll).setTextColor(Color.parseColor("#194867"))

        val trans = supportFragmentManager.beginTransaction()
        trans.replace(R.id.fragment_container, GuidesCategoriesListFragment())
        trans.commit()
    }
    /**
     * Rereads standAlone and guide, then shows a GuidesDetailFragment built without arguments,
     * which therefore falls back to page 0.
     */
    fun loadGuideDetail() {
        val intent = intent
        standAlone = intent.getBooleanExtra("standAlone", false)

        guide = viewModel.guide

        val trans = supportFragmentManager.beginTransaction()
        trans.replace(R.id.main_container, GuidesDetailFragment())
        trans.commit()
    }

    /**
     * Selects the all tab, gives the categories tab the unselected box at height 140, and shows
     * the full list restored from guidesListState.
     */
    fun loadGuideList() {
        guide = viewModel.guide

        findViewById<TextView>(R.id.buttonAll).setBackgroundResource(R.drawable.category_selector_box)
        findViewById<TextView>(R.id.buttonAll).setTextColor(Color.WHITE)
        findViewById<TextView>(R.id.buttonAll).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // UnCategories Button
        findViewById<TextView>(R.id.buttonCategories).setBackgroundResource(R.drawable.category_selector_box_u)
        findViewById<TextView>(R.id.buttonCategories).layoutParams.height = 140
        findViewById<TextView>(R.id.buttonCategories).setTextColor(Color.parseColor("#194867"))

        val trans = supportFragmentManager.beginTransaction()

        val frag = GuidesListAllFragment()
        frag.arguments = guidesListState

        trans.replace(R.id.fragment_container, frag)
        trans.commit()
    }

    /**
     * The standAlone parameter, not the field, goes into the intent.
     */
    fun loadBenefitDetail(selectedBenefit: String, standAlone: Boolean) {
        val intent = Intent(this, BenefitsDetailActivity::class.java)
        intent.putExtra("standAlone", standAlone)
        intent.putExtra("benefit", selectedBenefit)
        startActivity(intent)
    }

    fun loadBenefitsList() {
        val intent = Intent(this, BenefitsActivity::class.java)
        intent.putExtra("standAlone", standAlone)
        startActivity(intent)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_guides_detail)

        setSelected(R.id.navigation_milife)

        // Must be set before the adapter is attached, because getItemCount returns it.
        NUM_PAGES = App.applicationContext().listGuides.size

        viewPager = findViewById(R.id.pager)
        val pagerAdapter = ScreenSlidePagerAdapter(this)
        viewPager.adapter = pagerAdapter
        viewPager.registerOnPageChangeCallback(screenSlidePageChangeCallback)

        val intent = intent
        standAlone = intent.getBooleanExtra("standAlone", false)

        val tempGuide = intent?.getStringExtra("guide")
        val index = intent.getIntExtra("index", 0)

        if (tempGuide != null) {
            viewModel.selectedGuide = tempGuide
        }

        findViewById<Button>(R.id.button_back).setOnClickListener { finish() }

        val listGuides = App.applicationContext().listGuides
        // No page has been selected yet, so this reads page 0 and the list must hold at least one
        // guide; the page callback replaces it on each selection.
        guide = listGuides[viewPager.currentItem]

        // Flips favorite, swaps the icon and updates what screen readers announce and describe,
        // then stores the new state; only adding is reported to analytics.
        findViewById<Button>(R.id.button_favorite).setOnClickListener {

            if (!favorite) {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_selected)
                favorite = true
                FirebaseUitlity.FavoriteAdded(guide!!.guide!!, "MilLife Guide", guide!!.guide!!)

                findViewById<Button>(R.id.button_favorite).announceForAccessibility("guide added to your favorites")
                findViewById<Button>(R.id.button_favorite).contentDescription = "double tap to remove this guide from your favorites"

            } else {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_unselected)
                favorite = false

                findViewById<Button>(R.id.button_favorite).announceForAccessibility("guide removed from your favorites")
                findViewById<Button>(R.id.button_favorite).contentDescription =  "double tap to add this guide to your favorites"
            }

            findViewById<Button>(R.id.button_favorite).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)

            ModesDb.setGuideFavorite(favorite, guide!!.ID!!)
        }

        findViewById<ImageView>(R.id.imageView).setOnClickListener { goHome() }

        // Compares the new position with currentPage only to log a direction, then records it for
        // dispatchTouchEvent; for example, moving from page 2 to page 3 logs swipe left.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (currentPage == position)
                    Log.d("debug", "none")

                if (currentPage < position) {
                    Log.d("debug", "swipe left")
                } else if (currentPage > position) {
                    Log.d("debug", "swipe right")
                }

                currentPage = position
            }
        })
    }

    /**
     * Pager adapter with one detail page per guide.
     */
    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) :
        FragmentStateAdapter(fa) {

        override fun getItemCount(): Int = NUM_PAGES

        override fun createFragment(position: Int): Fragment {
            return GuidesDetailFragment.newInstance(position)
        }
    }

    /**
     * On each selection, takes the guide at that position, points the view model at its name, then
     * reads its favorite flag back to set the icon and report a screen view with yes or no.
     */
    var screenSlidePageChangeCallback : ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            guide = App.applicationContext().listGuides[position]

            viewModel.selectedGuide = guide!!.guide.toString()

            var status: String? = null

            favorite = viewModel.guide.favorite
            if (favorite) {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_selected)
                status = "yes"
            } else {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_unselected)
                status = "no"
            }

            FirebaseUitlity.ScreenView(guide!!.guide!!, "MilLife Guide", guide!!.guide!!, status)
        }
    }


    override fun onBackPressed() {
        // Back steps one page toward the start, for example from page 3 to page 2, and leaves the
        // activity only from page 0.
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1)
        }
    }

    fun forceResume() {
        onResume()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Measures each gesture from ACTION_DOWN to ACTION_UP before the views see it. For example,
     * down at x 100 and up at x 450 gives a deltaX of 350, above 300 and moving right; with the
     * drawer closed and currentPage 0, the superclass back handling runs, bypassing the
     * page-stepping override above.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        val action = event.action

        when (action) {
            MotionEvent.ACTION_DOWN -> x1 = event.x
            MotionEvent.ACTION_UP -> {
                x2 = event.x
                val deltaX = x2 - x1
                if (abs(deltaX) > MIN_DISTANCE) {
                    // Left to Right swipe action
                    if (!App.applicationContext().isDrawerMenuOpen && x2 > x1) {
                        // ignore swipes whenever drawer swipe navigation is open
                        if (App.applicationContext().isDrawerMenuOpen) {
                            return false
                        }
                        // swipe back only from the first page
                        if (currentPage == 0) {
                            super.onBackPressed()
                        }
                    }
                }
            }
        }
        // The event is still passed on, so the pager also sees the swipe.
        return super.dispatchTouchEvent(event)
    }


}
