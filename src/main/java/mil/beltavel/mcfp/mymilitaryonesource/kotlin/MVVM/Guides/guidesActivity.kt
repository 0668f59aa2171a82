package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * MilLife guides: the A-Z list ("All"; the user's audience and branch when onboarding saved an
 * audience) or the categories, with the by-category list laid over them. Each list hands its
 * scroll state back here so it reopens where the user was.
 */
class guidesActivity : BaseActivity() {
    override var myPageRefIndex = 1
    val viewModel = GuidesViewModel()
    private var guidesListState: Bundle? = null
    private var guidesListByCategoryState: Bundle? = null
    private var guidesListAudienceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_guides)
        setSelected(R.id.navigation_milife)
        findViewById<TextView>(R.id.buttonAll).setOnClickListener { loadGuideList(false) }
        findViewById<TextView>(R.id.buttonCategories).setOnClickListener { loadCategories() }
        loadGuideList(PreferencesUtil.getValueString("USER_DESCRIPTION") != null)
    }

    fun setGuidesListState(state: Bundle) {
        guidesListState = state
    }

    fun setGuidesListByCategoryState(state: Bundle) {
        guidesListByCategoryState = state
    }

    fun setGuidesListAudienceState(state: Bundle) {
        guidesListAudienceState = state
    }

    /** The A-Z list: all guides, or only those for the user's audience and branch. */
    fun loadGuideList(personal: Boolean) {
        selectTab(R.id.buttonAll, R.id.buttonCategories)
        val fragment: Fragment = if (personal) {
            GuidesListAudienceFragment.newInstance(state(guidesListAudienceState, "GuidesListState"))
        } else {
            GuidesListAllFragment.newInstance(state(guidesListState, "GuidesListState"))
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    fun loadCategories() {
        selectTab(R.id.buttonCategories, R.id.buttonAll)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, GuidesCategoriesListFragment.newInstance(state(guidesListByCategoryState, guidesListByCategoryViewTag)))
            .commit()
    }

    /** The selected category's guides, laid over the categories. */
    fun loadGuidesListByCategory() {
        val fragment = GuieesListGuidesByCategoryFragement()
        fragment.arguments = guidesListByCategoryState
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.main_container, fragment)
            .commit()
    }
}
