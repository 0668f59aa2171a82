/*
 * Drives the Benefits screens as a user would and checks the results. Each test reaches
 * BenefitsActivity from the home screen's bottom navigation. It then works the A-Z and category
 * lists, the detail pager, the favourite button and the links, and checks what lands in
 * app.listBenefits, the stored favourites and the started intents. Helpers read list rows through
 * their adapters, tap a link at the point where the laid-out text puts it, and sample a drawn
 * button's colour. The assertions rest on the seeded data: six benefits, one for each of the
 * letters A, B, C, N, S and T.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.text.Spannable
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.favoriteBenefits
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsCategoriesListFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsListFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Benefits. Native graphics: links are tapped where the text really lays them out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BenefitsTest : HostTest() {

    /**
     * Selecting the Benefits item on home's bottom navigation starts the next activity. next(home)
     * hands it back, and the cast fails the test if it is not a BenefitsActivity.
     */
    private fun benefits(): BenefitsActivity {
        val home = AppHost.home()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.navigation_benefits
        return next(home) as BenefitsActivity
    }

    /**
     * Each row is built fresh through the adapter rather than read from on-screen children, so
     * rows that would be off screen count too. Section rows carry their letter in section_title
     * and benefit rows their name in Title, giving for example "A" then "Army Tuition Assistance".
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map {
        val row = list.adapter.getView(it, null, list)
        (row.findViewById<TextView>(R.id.section_title) ?: row.findViewById(R.id.Title)).text.toString()
    }

    /** Taps the link [text] in a TextView as a finger would. */
    private fun tapLink(view: TextView, text: String) {
        // Measuring and then laying out in a fixed 1000 by 2000 box gives the TextView a text
        // Layout and bounds; the line and offset lookups below read from that Layout.
        view.measure(0, 0)
        view.layout(0, 0, 1000, 2000)
        val spans = view.text as Spannable
        // Takes the start offset of the first URLSpan whose text begins with [text]. first throws
        // when no span matches, which fails the test.
        val start = spans.getSpans(0, spans.length, URLSpan::class.java).map { spans.getSpanStart(it) }
            .first { spans.substring(it).startsWith(text) }
        // The tap point lies one pixel right of the span's first character, halfway down its line.
        // The padding is added because Layout coordinates start inside it.
        val line = view.layout.getLineForOffset(start)
        val x = view.layout.getPrimaryHorizontal(start) + view.totalPaddingLeft + 1
        val y = (view.layout.getLineTop(line) + view.layout.getLineBottom(line)) / 2f + view.totalPaddingTop
        val now = SystemClock.uptimeMillis()
        // A lone ACTION_UP is handed straight to the TextView's movement method, which is what
        // acts on a link tapped at that spot.
        view.movementMethod.onTouchEvent(view, spans, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
        // Lets the dialog or activity start caused by the tap settle before the caller checks for
        // it.
        idle()
    }

    /** The colour the button shows above its text. */
    private fun colour(button: Button): Int {
        // Needs a laid-out button, since createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(button.width, button.height, Bitmap.Config.ARGB_8888)
        button.draw(Canvas(bitmap))
        // Samples the horizontal middle, a fifth of the way down; for a 200 by 100 button that is
        // the pixel (100, 20).
        return bitmap.getPixel(button.width / 2, button.height / 5)
    }

    @Test
    fun browseByCategoryOpenTheDetailAndUseIt() {
        val screen = benefits()
        val all = screen.findViewById<ListView>(R.id.listAllBenefits)
        // The A-Z list puts a letter section before each benefit. With one benefit per letter that
        // gives twelve rows.
        assertEquals(listOf("A", "Army Tuition Assistance", "B", "Basic Allowance for Housing", "C", "Child Care Fee Assistance",
            "N", "Navy College Program", "S", "Spouse Education Scholarship", "T", "TRICARE Health Coverage"), rows(all))

        screen.findViewById<TextView>(R.id.buttonCategories).performClick()
        idle()
        val categories = screen.findViewById<ListView>(R.id.listBenefits)
        // Category row 0 is the one whose list is checked next as Education.
        categories.performItemClick(categories.adapter.getView(0, null, categories), 0, 0)
        idle()
        // The chosen category's list is a fragment placed in main_container over the tabs, so it
        // is read from that fragment and not from the activity's own list.
        val overlay = screen.supportFragmentManager.findFragmentById(R.id.main_container)!!.requireView()
        val education = overlay.findViewById<ListView>(R.id.listBenefits)
        assertEquals(listOf("Army Tuition Assistance", "Navy College Program", "Spouse Education Scholarship"), rows(education))
        // Tapping row 1 (Navy College Program) starts the detail. app.listBenefits then holds the
        // tapped benefit and those after it in the category, as the next assertion shows.
        education.performItemClick(education.adapter.getView(1, null, education), 1, 1)
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(listOf("Navy College Program", "Spouse Education Scholarship"), app.listBenefits.map { it.benefit })

        // Under Robolectric a started activity is only recorded, so the detail is built by hand
        // from the recorded intent.
        val detail = Robolectric.buildActivity(BenefitsDetailActivity::class.java, opened).setup().get()
        idle()
        val pager = detail.findViewById<ViewPager2>(R.id.pager)
        // One page for each entry put in app.listBenefits.
        assertEquals(2, pager.adapter!!.itemCount)
        pager.currentItem = 1
        idle()
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so the page for position
        // 1 is found through its view holder.
        assertEquals("Spouse Education Scholarship", (pager.getChildAt(0) as androidx.recyclerview.widget.RecyclerView)
            .findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.benefit_name).text)

        val button = detail.findViewById<Button>(R.id.button_favorite)
        // The colour is taken before the tap so the change after it can be compared.
        val unselected = colour(button)
        button.performClick()
        assertEquals(listOf("Spouse Education Scholarship"), favoriteBenefits())
        assertTrue(colour(button) != unselected)
        // A fresh detail built from a copy of the same intent must show the stored favourite with
        // the favorite_selected background.
        val back = Robolectric.buildActivity(BenefitsDetailActivity::class.java, Intent(opened)).setup().get()
        back.findViewById<ViewPager2>(R.id.pager).currentItem = 1
        idle()
        assertEquals(R.drawable.favorite_selected, shadowOf(back.findViewById<Button>(R.id.button_favorite).background).createdFromResId)

        // One tap turns the shown benefit over, whatever the page before it was.
        back.findViewById<Button>(R.id.button_favorite).performClick()
        // The first tap unmarks Spouse. The next tap marks it again, and after turning to page 0
        // one more tap marks Navy. The list is sorted because the stored order is not what is
        // checked.
        assertEquals(listOf<String>(), favoriteBenefits())
        back.findViewById<Button>(R.id.button_favorite).performClick()
        back.findViewById<ViewPager2>(R.id.pager).currentItem = 0
        idle()
        back.findViewById<Button>(R.id.button_favorite).performClick()
        assertEquals(listOf("Navy College Program", "Spouse Education Scholarship"), favoriteBenefits().sorted())

        // The category's list lies over the tabs; Back returns to the categories, then All to the A-Z list.
        val fragments = screen.supportFragmentManager
        // Tapping Categories while the category overlay is shown must leave the tab fragment
        // untouched.
        val shown = fragments.findFragmentById(R.id.fragment_container)
        AppHost.tapAt(screen.findViewById(R.id.buttonCategories))
        assertTrue(fragments.findFragmentById(R.id.fragment_container) === shown)
        overlay.findViewById<Button>(R.id.button_back).performClick()
        idle()
        // After Back the overlay is gone and the categories tab shows. Tapping All then brings
        // back the A-Z fragment.
        assertEquals(null, fragments.findFragmentById(R.id.main_container))
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is BenefitsCategoriesListFragment)
        AppHost.tapAt(screen.findViewById(R.id.buttonAll))
        assertTrue(fragments.findFragmentById(R.id.fragment_container) is BenefitsListFragment)
    }

    @Test
    fun detailLinksCallMailAndAskBeforeLeaving() {
        // Starts from an empty app.listBenefits so only the tap below fills it.
        app.listBenefits = mutableListOf()
        val screen = benefits()
        val all = screen.findViewById<ListView>(R.id.listAllBenefits)
        // Row 1 is Army Tuition Assistance, because row 0 is the "A" section.
        all.performItemClick(all.adapter.getView(1, null, all), 1, 1)
        val detail = Robolectric.buildActivity(BenefitsDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get() as FragmentActivity
        idle()
        // The pager can hold more than one BenefitDetailFragment; only the resumed one is the page
        // on screen.
        val page = detail.supportFragmentManager.fragments.first { it.javaClass.simpleName == "BenefitDetailFragment" && it.isResumed }.requireView()
        val text = page.findViewById<TextView>(R.id.long_description)

        // A phone link opens app.mBottomDialog and a mail link starts an activity with a mailto
        // URI. A web link shows OpenExternalLinkCustomDialog under the tag "MyCustomFragment",
        // with the address in its "URL" argument.
        tapLink(text, "800-555-0100")
        assertTrue(app.mBottomDialog!!.isShowing)
        tapLink(text, "education@army.example.mil")
        assertEquals("mailto:education@army.example.mil", shadowOf(detail).nextStartedActivity.dataString)
        tapLink(text, "the education portal")
        assertEquals("https://www.goarmyed.example.com/@tuition",
            (detail.supportFragmentManager.findFragmentByTag("MyCustomFragment") as OpenExternalLinkCustomDialog).requireArguments().getString("URL"))

        // The more-benefits button also goes through the external-link dialog. last() picks it
        // because the dialog from the earlier link may still be attached.
        page.findViewById<Button>(R.id.button_more_benefits).performClick()
        idle()
        val dialogs = detail.supportFragmentManager.fragments.filterIsInstance<OpenExternalLinkCustomDialog>()
        assertEquals("https://www.militaryonesource.mil/education-employment/tuition-assistance/", dialogs.last().requireArguments().getString("URL"))
    }

    @Test
    fun audienceListHoldsOnlyMyAudienceAndBranch() {
        // The audience filter reads the USER_DESCRIPTION and branch preferences. Calling
        // benefits() again after a change rebuilds app.listBenefits: a Navy spouse gets child care
        // and the spouse scholarship, a Navy service member gets the Navy program, and housing and
        // TRICARE appear in both.
        PreferencesUtil.save("USER_DESCRIPTION", "Spouse")
        PreferencesUtil.save("branch", "Navy")
        benefits()
        assertEquals(listOf("Basic Allowance for Housing", "Child Care Fee Assistance", "Spouse Education Scholarship", "TRICARE Health Coverage"),
            app.listBenefits.map { it.benefit })
        PreferencesUtil.save("USER_DESCRIPTION", "Service Member")
        benefits()
        assertEquals(listOf("Basic Allowance for Housing", "Navy College Program", "TRICARE Health Coverage"), app.listBenefits.map { it.benefit })
    }

    @Test
    fun sectionIndexFallsBackToAnEarlierLetter() {
        val fragment = BenefitsListFragment()
        val items = fragment.getBenefitListItems(mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel().allBenefits)
        // The adapter is built directly on the seed data, with no screen involved.
        val adapter = BenefitsListFragment.BenefitsListAdapter(app, items)
        // Sections sit at the even positions 0 to 10 because every letter present has exactly one
        // benefit.
        assertEquals(listOf(0, 2, 4, 6, 8, 10), items.filter { it.IsSection }.map { it.Position })
        assertEquals(4, adapter.getPositionForSection(2))   // C
        assertEquals(4, adapter.getPositionForSection(3))   // D: no D benefit, back to C
        assertEquals(4, adapter.getPositionForSection(12))  // M: back past L..D to C
        assertEquals(6, adapter.getPositionForSection(13))  // N
        assertEquals(10, adapter.getPositionForSection(25)) // Z: back to T
    }
}
