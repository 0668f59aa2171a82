/*
 * Exercises the MilLife guides screens and the articles reached from a guide. Tests start
 * guidesActivity from the home bottom navigation and open a guide through the category list. They
 * then work the guide and article pagers, the guide's content rows, the favourite buttons and the
 * bottom navigation. The shared lists app.listGuides, app.listBenefits and app.listArticles are
 * checked after taps, because the detail screens are fed from them. Started activities are only
 * recorded, so each detail screen is built from the recorded intent.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.File
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles.ArticlesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesCategoriesListFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesListAllFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.guidesActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Guides and articles. */
class GuidesTest : HostTest() {

    /**
     * Selecting MilLife on home's bottom navigation starts the guides screen; the cast fails the
     * test if something else started.
     */
    private fun guides(): guidesActivity {
        val home = AppHost.home()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_milife
        return next(home) as guidesActivity
    }

    /**
     * Letter rows show section_title and guide rows show guide, for example "A" then "Army Family
     * Guide".
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map {
        val row = list.adapter.getView(it, null, list)
        (row.findViewById<TextView>(R.id.section_title) ?: row.findViewById(R.id.guide)).text.toString()
    }

    /** The view of the pager's page at [position]. */
    private fun page(activity: FragmentActivity, position: Int): View {
        // Setting currentItem and then idling lets ViewPager2 bind that page. The pages live in
        // the inner RecyclerView at child 0, and !! fails if the position has not been bound.
        val pager = activity.findViewById<ViewPager2>(R.id.pager)
        pager.currentItem = position
        idle()
        return (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Opens a guide from the by-category list and returns its detail screen. */
    private fun openGuide(screen: guidesActivity, category: Int, row: Int): GuidesDetailActivity {
        // The category's guide list lands in main_container over the tabs. With category 1 and row
        // 1 the first test ends up on the Moving Guide.
        screen.findViewById<TextView>(R.id.buttonCategories).performClick()
        idle()
        val categories = screen.findViewById<ListView>(R.id.gvCategories)
        categories.performItemClick(categories.adapter.getView(category, null, categories), category, 0)
        idle()
        val list = screen.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView().findViewById<ListView>(R.id.listGuides)
        list.performItemClick(list.adapter.getView(row, null, list), row, 0)
        return Robolectric.buildActivity(GuidesDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
    }

    /**
     * A guide's content rows hang under guide_content on page 0, where the guide pager starts.
     */
    private fun content(detail: GuidesDetailActivity) = page(detail, 0).findViewById<LinearLayout>(R.id.guide_content)

    @Test
    fun browseOpenAGuideAndMarkIt() {
        val screen = guides()
        assertEquals(listOf("A", "Army Family Guide", "D", "Deployment Guide", "M", "Moving Guide"), rows(screen.findViewById(R.id.listGuides)))
        val detail = openGuide(screen, 1, 1)
        assertEquals(listOf("Moving Guide"), app.listGuides.map { it.guide })
        val page = page(detail, 0)
        assertEquals("Moving Guide", page.findViewById<TextView>(R.id.guide_name).text)
        val items = content(detail)
        assertEquals(listOf("Your Moving Checklist", "Settling In at a New Duty Station", "Basic Allowance for Housing", "Plan My Move"),
            (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.content_title).text.toString() })

        // Content row 2 links to a benefit: the started intent carries its name in the "benefit"
        // extra, and the benefit alone is put in app.listBenefits. Row 3 links to a web page,
        // passed in the "URL" extra.
        items.getChildAt(2).performClick()
        assertEquals("Basic Allowance for Housing", shadowOf(detail).nextStartedActivity.getStringExtra("benefit"))
        assertEquals(listOf("Basic Allowance for Housing"), app.listBenefits.map { it.benefit })
        items.getChildAt(3).performClick()
        assertEquals("https://planmymove.militaryonesource.mil", shadowOf(detail).nextStartedActivity.getStringExtra("URL"))

        detail.findViewById<Button>(R.id.button_favorite).performClick()
        // Column 1 of the favourites cursor holds the guide's name; moveToFirst is needed before
        // any read.
        assertEquals("Moving Guide", ModesDb.getGuideFavorites()!!.use { it.moveToFirst(); it.getString(1) })
        // Opened again, the favourite is turned off with one tap.
        val again = Robolectric.buildActivity(GuidesDetailActivity::class.java, Intent(detail.intent)).setup().get()
        idle()
        // The guide reopened from a copy of the intent shows as marked, so one tap unmarks it.
        again.findViewById<Button>(R.id.button_favorite).performClick()
        assertEquals(0, ModesDb.getGuideFavorites()!!.use { it.count })

        // The category list lies over the tabs; Back returns to the categories, then All to the A-Z list.
        val fragments = screen.supportFragmentManager
        val shown = fragments.findFragmentById(R.id.fragment_container)
        AppHost.tapAt(screen.findViewById(R.id.buttonCategories))
        assertTrue(fragments.findFragmentById(R.id.fragment_container) === shown)
        fragments.findFragmentById(R.id.main_container)!!.requireView().findViewById<Button>(R.id.button_back).performClick()
        idle()
        assertEquals(null, fragments.findFragmentById(R.id.main_container))
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is GuidesCategoriesListFragment)
        AppHost.tapAt(screen.findViewById(R.id.buttonAll))
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is GuidesListAllFragment)
    }

    @Test
    fun audienceListHoldsOnlyMyAudienceAndBranch() {
        PreferencesUtil.save("USER_DESCRIPTION", "Spouse")
        PreferencesUtil.save("branch", "Navy")
        val screen = guides()
        // With a Navy spouse only the Deployment and Moving guides remain; the Army Family Guide
        // and its letter section drop out.
        assertEquals(listOf("D", "Deployment Guide", "M", "Moving Guide"), rows(screen.findViewById(R.id.listGuides)))
    }

    @Test
    fun articleFromAGuideShowsSwipesAndIsMarked() {
        val detail = openGuide(guides(), 1, 1)
        content(detail).getChildAt(0).performClick()
        // Opening content row 0 puts the guide's articles, ids 101 and 102, in app.listArticles so
        // the article pager can swipe between them.
        assertEquals(listOf("101", "102"), app.listArticles.map { it.id })
        val articles = Robolectric.buildActivity(ArticlesDetailActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        idle()
        val first = page(articles, 0)
        assertEquals("Your Moving Checklist", first.findViewById<TextView>(R.id.article_name).text.toString())
        // The caption joins date, reading time and view count with bars; \s+ lets any spacing
        // through.
        assertTrue(first.findViewById<TextView>(R.id.caption_data).text.matches(Regex("June 3, 2024\\s+\\|\\s+4 minute read\\s+\\|\\s+1,204 views")))
        assertNotNull(first.findViewById<ImageView>(R.id.image).drawable)
        // The article body is loaded into the WebView with loadDataWithBaseURL; a phone number in
        // the body comes out as a tel: link.
        assertTrue(shadowOf(first.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data
            .contains("Call <a href=\"tel:1-800-555-0100\">1-800-555-0100</a> any time"))

        val second = page(articles, 1)
        assertEquals("Settling In at a New Duty Station", second.findViewById<TextView>(R.id.article_name).text.toString())
        val html = shadowOf(second.findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("<a href=\"tel:910-555-0102\">910-555-0102</a>"))

        // The activity's favourite button marks the page being shown, here page 1.
        articles.findViewById<Button>(R.id.button_favorite_articles).performClick()
        assertEquals("Settling In at a New Duty Station", ModesDb.getArticleFavorites()!!.use { it.moveToFirst(); it.getString(1) })
        // Back on a page that is not a favourite, one tap marks it.
        page(articles, 0)
        // Turning back to page 0 and tapping marks the first article too, leaving two favourites.
        articles.findViewById<Button>(R.id.button_favorite_articles).performClick()
        assertEquals(2, ModesDb.getArticleFavorites()!!.use { it.count })

        // The article belongs to MilLife: that tab stays put, Benefits opens Benefits.
        val navigation = articles.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Articles belong to MilLife, so choosing that tab starts nothing, while choosing Benefits
        // starts BenefitsActivity.
        navigation.selectedItemId = R.id.navigation_milife
        assertEquals(null, shadowOf(articles).nextStartedActivity)
        navigation.selectedItemId = R.id.navigation_benefits
        assertEquals(BenefitsActivity::class.java.name, shadowOf(articles).nextStartedActivity.component!!.className)
    }

    @Test
    fun missingArticleImageIsFetched() {
        // Reading AppHost.server first brings the server up before the article screen asks for its
        // image.
        AppHost.server
        // Category 0, row 0 leads to a guide whose first article has no saved image. The image has
        // to be fetched and written under filesDir/ArticleImages before the ImageView gets a
        // drawable.
        val detail = openGuide(guides(), 0, 0)
        content(detail).getChildAt(0).performClick()
        val articles = Robolectric.buildActivity(ArticlesDetailActivity::class.java, Intent(shadowOf(detail).nextStartedActivity)).setup().get()
        val first = page(articles, 0)
        assertEquals("Budgeting During a Deployment", first.findViewById<TextView>(R.id.article_name).text.toString())
        assertTrue(File(app.filesDir, "ArticleImages/deployment-budget.png").length() > 0)
        assertNotNull(first.findViewById<ImageView>(R.id.image).drawable)
    }
}
