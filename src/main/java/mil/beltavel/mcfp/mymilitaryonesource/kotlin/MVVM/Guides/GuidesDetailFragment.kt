/*
 * Builds one page of the guide pager. onCreate reads the page index from the arguments, and
 * onCreateView looks up the guide in App's list and reads its content rows from ModesDb. Each
 * row's click goes through open, which logs it and hands off to GuidesDetailActivity, so the
 * fragment works only inside that activity.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles.ArticlesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Articles.ArticlesViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb

/**
 * Bundle key for the page index set by newInstance.
 */
private const val ARG_PARAM1 = "param1"

/**
 * One page of the guide detail pager: the guide at [ARG_PARAM1] in the app's guide list, with its
 * name, image and content in order. An article opens the article pager over the guide's articles
 * from that one on, a benefit its detail, a link the in-app browser.
 */
class GuidesDetailFragment : Fragment() {
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, as in GuidesDetailActivity.loadGuideDetail, the page is 0.
        page = arguments?.getInt(ARG_PARAM1) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_guides_detail, container, false)
        // The page must be a valid index into listGuides, or this throws.
        val guide = App.applicationContext().listGuides[page]
        view.findViewById<TextView>(R.id.guide_name).text = guide.guide
        // Looks for the large image in the app's files directory; if the file is missing, the
        // layout's own image stays.
        val image = File(requireContext().filesDir, "images-large/${guide.guideImage}.jpg")
        if (image.exists()) {
            view.findViewById<ImageView>(R.id.image).setImageDrawable(Drawable.createFromPath(image.path))
        }
        val content = ArrayList<Triple<String, String, String>>()
        // Each cursor row gives type, title and reference from columns 0 to 2; use closes the
        // cursor, and a null cursor leaves the page with no rows.
        ModesDb.getGuideContent(guide.ID.toString())?.use { c ->
            while (c.moveToNext()) content.add(Triple(c.getString(0), c.getString(1), c.getString(2)))
        }
        // References of the article rows in display order, which let the article pager continue
        // past the tapped article.
        val articleIds = content.filter { it.first == "article" }.map { it.third }
        val items = view.findViewById<LinearLayout>(R.id.guide_content)
        for ((type, title, ref) in content) {
            val row = inflater.inflate(R.layout.layout_guide_content_item, items, false)
            row.findViewById<TextView>(R.id.content_type).text = type.uppercase()
            row.findViewById<TextView>(R.id.content_title).text = title
            row.setOnClickListener { open(guide, type, title, ref, articleIds) }
            items.addView(row)
        }
        return view
    }

    private fun open(guide: Guide, type: String, title: String, ref: String, articleIds: List<String>) {
        FirebaseUitlity.guideContentSelected(guide.guide.toString(), type, title)
        // The cast fails if the host is any other activity.
        val activity = activity as GuidesDetailActivity
        when (type) {
            "article" -> {
                val articles = ArticlesViewModel()
                // For example, with articleIds [a, b, c] and ref b, drop(1) keeps [b, c]. Each ID
                // is loaded through one shared view model by setting articleId before each
                // getArticleDetails call. indexOf finds the first match, so a repeated ID starts
                // at its first occurrence.
                App.applicationContext().listArticles = articleIds.drop(articleIds.indexOf(ref)).map {
                    articles.articleId = it
                    articles.getArticleDetails()
                }.toMutableList()
                startActivity(Intent(activity, ArticlesDetailActivity::class.java).putExtra("article", title).putExtra("articleId", ref))
            }
            "benefit" -> {
                val benefits = BenefitsViewModel()
                benefits.selectedBenefit = ref
                // The benefit list is replaced with just this benefit before its detail opens; any
                // other type falls through to the browser, with ref used as the URL.
                App.applicationContext().listBenefits = mutableListOf(benefits.benefit)
                activity.loadBenefitDetail(ref, true)
            }
            else -> activity.loadInAppBrowser(ref)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(position: Int) = GuidesDetailFragment().apply {
            arguments = Bundle().apply { putInt(ARG_PARAM1, position) }
        }
    }
}
