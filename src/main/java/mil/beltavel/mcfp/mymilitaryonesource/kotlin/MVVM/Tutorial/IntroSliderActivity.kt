/*
 * Shows a four-page intro slider in a ViewPager2 and lets the user leave it through Next, Skip or
 * the close button. onCreate attaches an IntroSliderAdapter, fills it with the four fragments,
 * sizes an IndicatorLayout from the adapter's item count and then registers the listeners. The
 * page-change callback moves the indicator, keeps currentScreenName and sets the Skip and Next
 * controls. The close button reports currentScreenName through FirebaseUitlity.tutorialNavigation.
 * The checkbox mirrors the show-tutorial flag in PreferencesUtil and writes it back on every
 * click.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Tutorial

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

class IntroSliderActivity : AppCompatActivity() {

    /**
     * The activity keeps its own copy of the pages; its lastIndex (3 for four pages) is the
     * boundary for the Next button and the page-change callback.
     */
    private val fragmentList = ArrayList<Fragment>()

    /**
     * Empty until the first page selection sets it; it is the screen label passed to
     * tutorialNavigation.
     */
    var currentScreenName =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the content lay out behind the system bars, and is applied only from API 21.
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        setContentView(R.layout.activity_intro_slider)
        val adapter = IntroSliderAdapter(this)
        findViewById<ViewPager2>(R.id.vpIntroSlider).adapter = adapter
        fragmentList.addAll(listOf(Intro1Fragment(), Intro2Fragment(), Intro3Fragment(), Intro4Fragment()))
        // The adapter is already attached, so setFragmentList's notifyDataSetChanged is what makes
        // the pager show the four pages.
        adapter.setFragmentList(fragmentList)
        // This must come after setFragmentList, since itemCount is 0 before it and 4 after it.
        findViewById<IndicatorLayout>(R.id.indicatorLayout).setIndicatorCount(adapter.itemCount)
        findViewById<IndicatorLayout>(R.id.indicatorLayout).selectCurrentPosition(0)
        registerListeners()
        // Setting isChecked in code does not fire the click listener, so restoring the flag does
        // not write it back.
        findViewById<CheckBox>(R.id.checkBox5).isChecked = PreferencesUtil.getShowTutorial()

    }

    private fun registerListeners(){
        findViewById<ViewPager2>(R.id.vpIntroSlider).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                findViewById<IndicatorLayout>(R.id.indicatorLayout).selectCurrentPosition(position)
                Log.d(currentScreenName, "current_pos")
                FirebaseUitlity.tutorialNavigation("swipe",currentScreenName)
                // Maps page 0–3 to a screen label; any other position keeps the previous label.
                when(position){
                    0 ->{
                        currentScreenName = "whats_new"
                    }
                    1 ->{
                        currentScreenName = "this_is_mymos"
                    }
                    2 ->{
                        currentScreenName = "easy_to_navigate"
                    }
                    3 ->{
                        currentScreenName = "your_privacy_matters"
                    }
                }


                // With four pages lastIndex is 3, so positions 0–2 pick "Next" with Skip shown and
                // position 3 picks "Get Started" with Skip gone.
                if (position < fragmentList.lastIndex) {
                    findViewById<TextView>(R.id.tvSkip).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvNext).text = "Next"
                } else {
                    findViewById<TextView>(R.id.tvSkip).visibility = View.GONE
                    findViewById<TextView>(R.id.tvNext).text = "Get Started"
                }

                findViewById<TextView>(R.id.tvNext).visibility = View.GONE

                findViewById<TextView>(R.id.tvSkip).visibility = View.GONE

            }
        })
        findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            FirebaseUitlity.tutorialNavigation("exit",currentScreenName)
            App.applicationContext().handler.sendEmptyMessage(300)
            finish()
        }
        // Skip only finishes, with no analytics event and no handler message, unlike the close
        // button.
        findViewById<TextView>(R.id.tvSkip).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            // Advances one page until the last, for example currentItem 2 becomes 3, and finishes
            // when already on 3.
            if (findViewById<ViewPager2>(R.id.vpIntroSlider).currentItem < fragmentList.lastIndex) findViewById<ViewPager2>(R.id.vpIntroSlider).currentItem += 1 else finish()
        }

        // The listener runs after the box has toggled, so isChecked already holds the new state
        // that gets stored.
        findViewById<CheckBox>(R.id.checkBox5).setOnClickListener {
            if (findViewById<CheckBox>(R.id.checkBox5).isChecked) {
                Log.d("debug", "" + findViewById<CheckBox>(R.id.checkBox5).text.toString() + " Checked")
                PreferencesUtil.setShowTutorial(true)

            } else {
                Log.d("debug", "" + findViewById<CheckBox>(R.id.checkBox5).text.toString() + " UnChecked")
                PreferencesUtil.setShowTutorial(false)
            }
        }
    }
}
