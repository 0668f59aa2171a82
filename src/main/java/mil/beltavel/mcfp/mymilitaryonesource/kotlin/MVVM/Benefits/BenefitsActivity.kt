package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.BaseActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.PreferencesUtil

/**
 * Benefits: the A-Z list ("All"; the user's audience and branch when onboarding saved an
 * audience) or the categories, with the by-category list laid over them. Each list hands its
 * scroll state back here so it reopens where the user was.
 */
class BenefitsActivity : BaseActivity() {
    override var myPageRefIndex = 2
    val viewModel = BenefitsViewModel()
    private var benefitsListState: Bundle? = null
    private var benefitsCategoryListState: Bundle? = null
    private var benefitsListAudienceState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_benefits)
        setSelected(R.id.navigation_benefits)
        findViewById<TextView>(R.id.buttonAll).setOnClickListener { loadBenefitsList(false) }
        findViewById<TextView>(R.id.buttonCategories).setOnClickListener { loadCategories() }
        loadBenefitsList(PreferencesUtil.getValueString("USER_DESCRIPTION") != null)
    }

    fun setBenefitsListState(state: Bundle) {
        benefitsListState = state
    }

    fun setBenefitsCategoryListState(state: Bundle) {
        benefitsCategoryListState = state
    }

    fun setBenefitsListAudienceState(state: Bundle) {
        benefitsListAudienceState = state
    }

    /** The A-Z list: all benefits, or only those for the user's audience and branch. */
    fun loadBenefitsList(personal: Boolean) {
        selectTab(R.id.buttonAll, R.id.buttonCategories)
        val fragment: Fragment = if (personal) {
            BenefitsListAudienceFragment.newInstance(state(benefitsListAudienceState, "BenefitsListState"), null)
        } else {
            BenefitsListFragment.newInstance(state(benefitsListState, "BenefitsListState"))
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }

    fun loadCategories() {
        selectTab(R.id.buttonCategories, R.id.buttonAll)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, BenefitsCategoriesListFragment.newInstance(state(benefitsCategoryListState, "BenefitsCategoryListState")))
            .commit()
    }

    /** The selected category's benefits, laid over the categories. */
    fun loadBenefitsByCategory() {
        val fragment = BenefitsListByCategoryFragment()
        fragment.arguments = benefitsCategoryListState
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_up, R.anim.slide_down)
            .replace(R.id.main_container, fragment)
            .commit()
    }
}
