/*
 * Pages through the benefits in App's listBenefits with a ViewPager2, one BenefitDetailFragment
 * per position, and keeps a favorite button in step with the page shown. On each page change, a
 * callback loads that benefit, sets it on the view model, reads its favorite flag, updates the
 * button and logs a screen view. The button toggles the shared favorite flag, updates its drawable
 * and accessibility text, and saves the flag through ModesDb under the current benefit's ID. Back
 * presses step the pager back one page, and a long rightward swipe on the first page leaves the
 * screen. The fields benefit, favorite and currentPage are shared between these callbacks and
 * handlers.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback

import kotlin.math.abs

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

class BenefitsDetailActivity : BaseActivity()  {
    /**
     * Copied once in onCreate from listBenefits' size, so later changes to that list do not change
     * the page count.
     */
    private var NUM_PAGES = 0
    private lateinit var viewPager: ViewPager2
    var standAlone = false
    var benefit: Benefit? = null
    var favorite = false
    var viewModel = BenefitsViewModel()
    var categoriesShown = true
    var stopped = false
    var currentPage = 0
    override var myPageRefIndex = 2
    /**
     * Minimum horizontal travel, in MotionEvent X units, between touch down and touch up for
     * dispatchTouchEvent to treat the gesture as a swipe.
     */
    val MIN_DISTANCE = 300
    private var x1 = 0f
    private var x2 = 0f

    /**
     * Puts a new BenefitDetailFragment into main_container, while onCreate uses
     * fragment_container.
     */
    fun loadBenefitDetail() {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.main_container, BenefitDetailFragment())
        ft.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_benefit_detail)
        setSelected(R.id.navigation_benefits)
        NUM_PAGES = App.applicationContext().listBenefits.size
        viewPager = findViewById<ViewPager2>(R.id.pager)
        val pagerAdapter = ScreenSlidePagerAdapter(this)
        viewPager.setAdapter(pagerAdapter)
        viewPager.registerOnPageChangeCallback(screenSlidePageChangeCallback)
        standAlone = getIntent().getBooleanExtra("standAlone", false)
        val selectedBenefit = getIntent().getStringExtra("benefit")
        val index = getIntent().getIntExtra("index", 0)
        // The view model's selected benefit is overridden only when the intent carries the extra.
        if (selectedBenefit != null) {
            viewModel.selectedBenefit = selectedBenefit
        }
        Log.d("the_article", App.applicationContext().listArticles.toString())



        val ft = getSupportFragmentManager().beginTransaction()


        ft.replace(R.id.fragment_container, BenefitDetailFragment())
        ft.commit()
        val benefits: List<Benefit> = App.applicationContext().listBenefits
        // The pager has just been set up and its current item is 0, so this takes the first
        // benefit; it throws on an empty list or a null name.
        benefit = benefits[viewPager.currentItem]
        val benefitName: String = benefit!!.benefit!!
        FirebaseUitlity.ScreenView(benefitName, "Benefit", benefitName, "")
        val button = findViewById<Button>(R.id.button_favorite)
        button.setOnClickListener {
            // Marking a favorite also logs an analytics event; unmarking one only updates the
            // button and its accessibility text.
            if (!favorite) {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_selected)
                favorite = true
                FirebaseUitlity.FavoriteAdded(
                    benefit!!.benefit!!,
                    "Benefit",
                    benefit!!.benefit!!
                )
                findViewById<Button>(R.id.button_favorite).announceForAccessibility("benefit added to your favorites")
                findViewById<Button>(R.id.button_favorite).setContentDescription("double tap to remove this benefit from your favorites")
            } else {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_unselected)
                favorite = false
                findViewById<Button>(R.id.button_favorite).announceForAccessibility("benefit removed from your favorites")
                findViewById<Button>(R.id.button_favorite).setContentDescription(
                    "double tap to add this benefit to your favorites"
                )
            }
            findViewById<Button>(R.id.button_favorite).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)
            // Saves the new flag under the shown benefit's ID; the assertion throws if that ID is
            // null.
            ModesDb.setBenefitsFavorite(favorite, benefit!!.ID!!)
        }
        val back = findViewById<Button>(R.id.button_back)
        back.setOnClickListener(View.OnClickListener { finish() })
        val imageView_benefits_pinwheel = findViewById<ImageView>(R.id.imageView_benefits)
        imageView_benefits_pinwheel.setOnClickListener(View.OnClickListener { goHome() })
        // Tracks only the last selected position in currentPage, which dispatchTouchEvent reads to
        // tell whether the first page is showing.
        viewPager.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (currentPage == position) {
                    Log.d("debug", "none")
                }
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
     * The default back behavior runs only on page 0; on any other page, back moves the pager one
     * page toward the start.
     */
    override fun onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed()
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1)
        }
    }

    var screenSlidePageChangeCallback: OnPageChangeCallback = object : OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            benefit = App.applicationContext().listBenefits[position]
            viewModel.selectedBenefit = benefit!!.benefit.toString()
            var screenName: String
            // Keeps the shared favorite flag equal to the shown page's state, so the next button
            // press toggles from that state.
            favorite = viewModel.benefit.favorite
            if (favorite) {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_selected)
                // screenName carries "yes" or "no" for the favorite state into the screen-view
                // event.
                screenName = "yes"
            } else {
                findViewById<Button>(R.id.button_favorite).setBackgroundResource(R.drawable.favorite_unselected)
                screenName = "no"
            }
            val benefitName: String = benefit!!.benefit!!
            FirebaseUitlity.ScreenView(benefitName, "Benefit", benefitName, screenName)
        }
    }

    /**
     * Calls onResume directly, which here runs only the superclass's version.
     */
    fun forceResume() {
        onResume()
    }

    override fun onResume() {
        super.onResume()

    }


    /**
     * For example, down at x=100 and up at x=450 gives deltaX=350, above 300 and rightward; with
     * the drawer closed and currentPage 0, the superclass back runs, not the override. Left swipes
     * and shorter moves do nothing here, and every event still goes on to
     * super.dispatchTouchEvent.
     */
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {

        when (e.getAction()) {
            MotionEvent.ACTION_DOWN -> x1 = e.getX()
            MotionEvent.ACTION_UP -> {
                x2 = e.getX()
                val deltaX = x2 - x1
                if (abs(deltaX) > MIN_DISTANCE) {
                    if (!App.applicationContext().isDrawerMenuOpen) {
                        if (x2 > x1) {
                            if (currentPage == 0) {
                                super.onBackPressed()
                            }
                        }
                    }
                }
            }
        }
        return super.dispatchTouchEvent(e)
    }

    /**
     * The item count is NUM_PAGES, and each page's fragment comes from
     * BenefitDetailFragment.newInstance with its position.
     */
    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int {
            return NUM_PAGES
        }

        override fun createFragment(position: Int): Fragment {
            val arguments = Bundle()
            arguments.putInt("position", position)
            return BenefitDetailFragment.newInstance(position)
        }
    }
}
