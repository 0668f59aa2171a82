/*
 * Covers the favourites screen, opened from the home side menu. The test seeds favourites in
 * ModesDb and a branch and installation in preferences. It then reads the benefits, guides and
 * articles sections, each a fragment with its own listFavorites, and the branch section in
 * layout5. Tapping a row must open the matching detail activity, with only that item in the shared
 * app list. A row's button removes the favourite. The branch section opens links through the
 * external-link dialog and can be cleared and chosen again.
 */
package mil.beltavel.mcfp.mymilitaryonesource

import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.app
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.idle
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.next
import mil.beltavel.mcfp.mymilitaryonesource.AppHost.waitUntil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites.FavoritesActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites.FavoritesBranchFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites.FavoritesBranchNoneFragment
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Favourites. */
class FavoritesTest : HostTest() {

    private fun favorites(): FavoritesActivity {
        val home = AppHost.home()
        // performIdentifierAction runs the menu item's action as tapping it in the side menu
        // would, which starts FavoritesActivity.
        home.findViewById<NavigationView>(R.id.side_menu).menu.performIdentifierAction(R.id.menu_favorites, 0)
        return next(home) as FavoritesActivity
    }

    /**
     * Each section is a fragment in its own container, so lookups start from that fragment's view.
     * !! fails the test if the container is empty.
     */
    private fun part(screen: FavoritesActivity, container: Int) =
        screen.supportFragmentManager.findFragmentById(container)!!.requireView()

    private fun names(screen: FavoritesActivity, container: Int): List<String> {
        val list = part(screen, container).findViewById<ListView>(R.id.listFavorites)
        // A section with nothing in it hides its list, so a hidden list is read as having no
        // names.
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.favorite_name).text.toString() }
    }

    private fun tap(screen: FavoritesActivity, container: Int, row: Int): String {
        val list = part(screen, container).findViewById<ListView>(R.id.listFavorites)
        list.performItemClick(list.adapter.getView(row, null, list), row, 0)
        // Returns only the simple class name of the started activity, for example
        // "BenefitsDetailActivity".
        return shadowOf(screen).nextStartedActivity.component!!.shortClassName.substringAfterLast('.')
    }

    @Test
    fun favouritesOpenAndRemoveAndTheBranchLinks() {
        ModesDb.setBenefitsFavorite(true, "TRICARE Health Coverage")
        ModesDb.setBenefitsFavorite(true, "Basic Allowance for Housing")
        ModesDb.setGuideFavorite(true, "Moving Guide")
        ModesDb.setArticleFavorite(true, "Your Moving Checklist")
        PreferencesUtil.save("branch", "Army")
        PreferencesUtil.save("installation", "101")
        val screen = favorites()
        idle()
        // Benefit favourites come back in name order, not in the order they were set.
        assertEquals(listOf("Basic Allowance for Housing", "TRICARE Health Coverage"), names(screen, R.id.favoritesBenefits))
        assertEquals(listOf("Moving Guide"), names(screen, R.id.favoritesGuides))
        assertEquals(listOf("Your Moving Checklist"), names(screen, R.id.favoritesArticles))

        assertEquals("BenefitsDetailActivity", tap(screen, R.id.favoritesBenefits, 1))
        // After the tap on row 1, TRICARE is the only entry in app.listBenefits; guides and
        // articles likewise get one entry each.
        assertEquals(listOf("TRICARE Health Coverage"), app.listBenefits.map { it.benefit })
        assertEquals("GuidesDetailActivity", tap(screen, R.id.favoritesGuides, 0))
        assertEquals(listOf("Moving Guide"), app.listGuides.map { it.guide })
        assertEquals("ArticlesDetailActivity", tap(screen, R.id.favoritesArticles, 0))
        assertEquals(listOf("Your Moving Checklist"), app.listArticles.map { it.title })

        val articles = part(screen, R.id.favoritesArticles).findViewById<ListView>(R.id.listFavorites)
        // The row's own favourite button removes it. After idle the articles section shows its
        // noArticles view instead of the list.
        articles.adapter.getView(0, null, articles).findViewById<Button>(R.id.button_favorite).performClick()
        idle()
        assertEquals(0, ModesDb.getArticleFavorites()!!.use { it.count })
        assertEquals(View.VISIBLE, part(screen, R.id.favoritesArticles).findViewById<View>(R.id.noArticles).visibility)
        val benefits = part(screen, R.id.favoritesBenefits).findViewById<ListView>(R.id.listFavorites)
        // Removing Basic Allowance for Housing leaves TRICARE alone. The list is read with no idle
        // in between, so the update has to happen within the click.
        benefits.adapter.getView(0, null, benefits).findViewById<Button>(R.id.button_favorite).performClick()
        assertEquals(listOf("TRICARE Health Coverage"), names(screen, R.id.favoritesBenefits))

        val branch = part(screen, R.id.layout5)
        // The saved branch is shown upper-cased, above three link labels.
        assertEquals("ARMY", branch.findViewById<TextView>(R.id.branch_name).text)
        assertEquals(listOf("ARMY FAMILY PROGRAMS", "ARMY COMMUNITY SERVICE", "ARMY FAMILIES"),
            listOf(R.id.branch1_url, R.id.branch2_url, R.id.branch3_url).map { branch.findViewById<TextView>(it).text.toString() })
        branch.findViewById<TextView>(R.id.branch2_url).performClick()
        idle()
        // The link shows exactly one OpenExternalLinkCustomDialog; single fails on none or on more
        // than one.
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<OpenExternalLinkCustomDialog>().single()
        assertEquals("https://www.armymwr.example.com/programs-and-services/personal-assistance", dialog.requireArguments().getString("URL"))
        val branchPart = screen.supportFragmentManager.findFragmentById(R.id.layout5) as FavoritesBranchFragment
        // emailUrl is filled in later than the click, so waitUntil polls until it ends with
        // ",5001"; only that ending is checked.
        assertTrue(waitUntil { branchPart.emailUrl.endsWith(",5001") })

        // Unmarking the branch clears the branch preference and swaps in
        // FavoritesBranchNoneFragment. Its select button brings the branch section back.
        branch.findViewById<Button>(R.id.button_favorite_sel).performClick()
        idle()
        assertNull(PreferencesUtil.getValueString("branch"))
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.layout5) is FavoritesBranchNoneFragment)
        part(screen, R.id.layout5).findViewById<Button>(R.id.button_favorites_select).performClick()
        idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.layout5) is FavoritesBranchFragment)
    }
}
