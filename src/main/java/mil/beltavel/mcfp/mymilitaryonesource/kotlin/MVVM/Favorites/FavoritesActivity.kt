/*
 * Builds the favourites screen as four fragment containers filled in one transaction, and opens
 * any favourite in its detail screen on its own. Each load*Detail method reads the item through a
 * fresh view model and puts it in the matching App list as the only entry. It then starts the
 * detail activity with the standAlone flag, so the detail pager holds just that one item.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Favorites

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles.ArticlesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles.ArticlesViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * Favourites: the favourite benefits, guides and articles, and the saved branch's links (or a
 * prompt to pick a branch).
 */
class FavoritesActivity : BaseActivity() {
    val viewModel = FavoritesViewModel()
    /** The branch part, swapped back in by the no-branch part. */
    var favoritesFragmentM: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_favorites)
        findViewById<Button>(R.id.button_back).setOnClickListener { finish() }
        // Created here and kept in favoritesFragmentM so the same branch fragment can be put back
        // later without building another.
        favoritesFragmentM = FavoritesBranchFragment()
        // The fifth container shows the branch fragment only when a branch preference is saved;
        // with none saved, it shows the no-branch prompt.
        supportFragmentManager.beginTransaction()
            .replace(R.id.favoritesBenefits, FavoritesBenefitsListFragment())
            .replace(R.id.favoritesGuides, FavoritesGuidesListFragment())
            .replace(R.id.favoritesArticles, FavoritesArticlesListFragment())
            .replace(R.id.layout5, if (PreferencesUtil.getValueString("branch") != null) favoritesFragmentM!! else FavoritesBranchNoneFragment())
            .commit()
    }

    fun loadBenefitDetail(name: String) {
        val benefits = BenefitsViewModel()
        benefits.selectedBenefit = name
        // A name with no matching row yields an empty Benefit, so the list still has one entry.
        App.applicationContext().listBenefits = mutableListOf(benefits.benefit)
        startActivity(Intent(this, BenefitsDetailActivity::class.java).putExtra("benefit", name).putExtra("standAlone", true))
    }

    fun loadGuideDetail(name: String) {
        val guides = GuidesViewModel()
        guides.selectedGuide = name
        App.applicationContext().listGuides = mutableListOf(guides.guide)
        startActivity(Intent(this, GuidesDetailActivity::class.java).putExtra("guide", name).putExtra("standAlone", true))
    }

    fun loadArticleDetail(name: String, id: String) {
        val articles = ArticlesViewModel()
        articles.articleId = id
        // The article is looked up by id, not by name; the name only travels in the intent.
        App.applicationContext().listArticles = mutableListOf(articles.getArticleDetails())
        startActivity(Intent(this, ArticlesDetailActivity::class.java)
            .putExtra("article", name).putExtra("articleId", id).putExtra("standAlone", true))
    }
}
