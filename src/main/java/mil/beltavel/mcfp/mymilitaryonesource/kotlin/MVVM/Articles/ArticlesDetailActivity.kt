/*
 * Hosts a horizontal pager with one ArticlesDetailFragment per entry of the app-wide article list,
 * plus a favorite button and back navigation. On each page selection,
 * screenSlidePageChangeCallback loads that page's article into article, copies its title and id
 * into the view model, reads its favorite state, and updates the button and analytics. The
 * favorite button flips that shared favorite flag and stores it by article title.
 * dispatchTouchEvent measures each horizontal drag, so a long left-to-right swipe on the first
 * page leaves the screen. Back steps to the previous page.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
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
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

class ArticlesDetailActivity : BaseActivity() {
    /**
     * The number of pages to show.
     */
    private var NUM_PAGES = 0

    private lateinit var viewPager: ViewPager2

    var standAlone : Boolean = false
    var stopped: Boolean = false
    var viewModel = ArticlesViewModel()
    /**
     * Minimum horizontal distance, in MotionEvent x units, between finger down and finger up for
     * dispatchTouchEvent to treat a gesture as a swipe.
     */
    val MIN_DISTANCE = 300
    /**
     * Finger x at ACTION_DOWN and at ACTION_UP, kept between the two events of one gesture.
     */
    private var x1 = 0f
    private var x2 = 0f

    /**
     * Index of the last selected page; the logging page callback writes it and dispatchTouchEvent
     * reads it to detect the first page.
     */
    var currentPage = 0

    /**
     * Favorite state of the current article: loaded on each page selection and toggled by the
     * favorite button.
     */
    var favorite = false
    /**
     * Article of the current page; the favorite button and analytics calls read its title, so it
     * must be non-null with a non-null title.
     */
    var article: ArticleNew? = null

    override var myPageRefIndex = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentLayout(R.layout.activity_article_detail)
        setSelected(R.id.navigation_milife)

        // Read once here; the adapter reports this as its item count, so the pager shows one page
        // per article in the list at creation time.
        NUM_PAGES = App.applicationContext().listArticles.size

        viewPager = findViewById<ViewPager2>(R.id.pager).apply {
            adapter = ScreenSlidePagerAdapter(this@ArticlesDetailActivity)
        }

        // Registered before the intent extras are read; this callback loads each selected page's
        // article, favorite state and analytics.
        viewPager.registerOnPageChangeCallback(screenSlidePageChangeCallback)

        standAlone = intent?.getBooleanExtra("standAlone", false)!!
        val articleString = intent?.getStringExtra("article")
        val articleId = intent?.getStringExtra("articleId")
        intent.getIntExtra("index", 0)

        if (articleString != null) {
            viewModel.selectedArticle = articleString
        }
        // The launching intent must carry an articleId extra; without one this throws.
        viewModel.articleId = articleId!!

        // currentItem is still 0 here, so the first article is used until a page selection
        // replaces it.
        article = App.applicationContext().listArticles.get(viewPager.currentItem)

        ///////////////////////////////////
        //FAVORITES
        var button = findViewById<Button>(R.id.button_favorite_articles)


        // Toggles the favorite flag, updates the button drawable, then its accessibility text, and
        // finally persists the new state.
        button.setOnClickListener {
            if (favorite == false) {
                findViewById<Button>(R.id.button_favorite_articles).setBackgroundResource(
                    R.drawable.favorite_selected
                )

                favorite = true

                // An analytics event is sent only when a favorite is added, not when one is
                // removed.
                FirebaseUitlity.FavoriteAdded(
                    article!!.title!!,
                    "Article",
                    article!!.title!!
                )


            } else {
                findViewById<Button>(R.id.button_favorite_articles).setBackgroundResource(
                    R.drawable.favorite_unselected
                )

                favorite = false
            }


            // Announces the change and sets a description of what the next double tap will do.
            if(favorite) {

                button.announceForAccessibility("article added to your favorites")
                button.setContentDescription("double tap to remove this article from your favorites")
            } else {
                button.announceForAccessibility("article removed from your favorites")
                button.setContentDescription("double tap to add this article to your favorites")
            }
            button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED)

            // Stores the state keyed by the current article's title, after the flag has been
            // flipped above.
            ModesDb.setArticleFavorite(favorite, article!!.title!!)
        }

        //BACK
        findViewById<Button>(R.id.button_back_articles).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.imageView_articles).setOnClickListener {
            goHome()
        }

        // This second callback only logs the swipe direction. It compares the new position to
        // currentPage before overwriting it, so going from page 2 to page 3 logs swipe left.
        viewPager.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                if (currentPage == position)
                {
                    Log.d("debug", "none")
                }

                if ( currentPage < position)
                {
                    Log.d("debug", "swipe left")
                }
                else if (currentPage > position)
                {
                    Log.d("debug", "swipe right")
                }
                currentPage = position
            }
        })
    }

    override fun onBackPressed() {
        if (viewPager.currentItem == 0) {
            // If the user is currently looking at the first page, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous page.
            viewPager.currentItem = viewPager.currentItem - 1
        }
    }

    /**
     * Calls onResume directly, which here only runs BaseActivity's onResume.
     */
    fun forceResume()
    {
        onResume()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private inner class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa){
        override fun getItemCount(): Int = NUM_PAGES

        /**
         * Each page fragment receives only its position and looks up its article in the same
         * app-wide list.
         */
        override fun createFragment(position: Int): Fragment = ArticlesDetailFragment(position)
    }

    /**
     * Watches each gesture without consuming it: every event still goes to
     * super.dispatchTouchEvent, so the pager keeps its own swiping. For example, down at x 100 and
     * up at x 450 gives deltaX 350, which exceeds MIN_DISTANCE 300. As a left-to-right move on
     * page 0 with the drawer closed, it triggers back handling.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            x1 = event.x
            super.dispatchTouchEvent(event)
        }
        MotionEvent.ACTION_UP -> {
            x2 = event.x
            val deltaX = x2 - x1
            // Ignored while the app-wide drawer flag is set.
            if (abs(deltaX) > MIN_DISTANCE && !App.applicationContext().isDrawerMenuOpen) {
                // Left to Right swipe action
                if (x2 > x1 && currentPage == 0) {
                    // Calls BaseActivity's back handling directly, bypassing this class's
                    // onBackPressed; on page 0 that override would also defer to it.
                    super.onBackPressed()
                }
                super.dispatchTouchEvent(event)
            } else {
                super.dispatchTouchEvent(event)
            }
        } else -> {
        super.dispatchTouchEvent(event)
    }
    }

    /**
     * Runs on every page selection: it refreshes article, the view model selection and the
     * favorite state, updates the button and logs a screen view.
     */
    var screenSlidePageChangeCallback: OnPageChangeCallback = object : OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            article = App.applicationContext().listArticles.get(position)
            article.let {
                viewModel.selectedArticle = article!!.title.toString()
                viewModel.articleId = article!!.id.toString()
            }
            // getArticleDetails is called only after selectedArticle and articleId hold this
            // page's values.
            favorite = viewModel.getArticleDetails().favorite
            // isFavorite becomes yes or no for the screen-view event.
            val isFavorite = if (favorite) {
                findViewById<Button>(R.id.button_favorite_articles).setBackgroundResource(
                    R.drawable.favorite_selected
                )
                "yes"
            } else {
                findViewById<Button>(R.id.button_favorite_articles).setBackgroundResource(
                    R.drawable.favorite_unselected
                )
                "no"
            }

            FirebaseUitlity.ScreenView(
                article!!.title!!,
                "Article",
                article!!.title!!,
                isFavorite
            )
        }
    }
}
