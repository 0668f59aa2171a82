/*
 * Turns app interactions into Firebase Analytics events through one shared singleton. A single
 * FirebaseAnalytics handle is fetched when the object is first loaded, and every logging method
 * reuses it. Each method builds a new Bundle of string parameters, usually starting with a screen
 * name that is either passed in or fixed per method, and hands it to logEvent under a fixed event
 * name. Callers need no setup beyond referencing the object, because loading it fetches the
 * handle. The methods keep no other state and return nothing.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * As a Kotlin object, one handle serves the whole process, and the first use of any member,
 * init(context) included, runs the init block below.
 */
object FirebaseUitlity {
    /**
     * Using lateinit with no null checks works because the init block assigns it before any method
     * of the object can run.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    init {
        firebaseAnalytics = Firebase.analytics
    }

    // Analytics is already set up when the object is loaded.
    fun init(context: Context) {
    }

    /**
     * The screen name is fixed to SetAudience here, so the caller only supplies the audience
     * value.
     */
    fun AudienceTypSelected(audienceType: String) {
        firebaseAnalytics.logEvent("audienceTypeSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"SetAudience")
            putString("audienceType",audienceType)
        })
    }

    /**
     * All four values go in as strings, so the caller must render a filter state or search type as
     * text; an empty string is logged as is.
     */
    fun InstallationSelected(installationName: String, searchTerm: String, searchType: String, filterApplied: String) {
        firebaseAnalytics.logEvent("installationSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"SetInstallation")
            putString("installationName",installationName)
            putString("searchTerm", searchTerm)
            putString("searchType",searchType)
            putString("filterApplied", filterApplied)
        })
    }

    fun BranchSelected(branchName: String) {
        firebaseAnalytics.logEvent("branchSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"SetBranch")
            putString("branchName",branchName)
        })
    }

    /**
     * Uses the predefined screen_view event name rather than a custom one, and carries the
     * favorite flag as a string rather than a boolean.
     */
    fun ScreenView(screenName: String,contentType: String, contentTitle: String, isFavorite: String) {
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("isFavorite", isFavorite)
            putString("contentType", contentType)
            putString("contentTitle", contentTitle)
        })
    }
    fun FavoriteAdded(screenName: String,contentType: String, contentTitle: String) {
        firebaseAnalytics.logEvent("favoriteAdded", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("contentType", contentType)
            putString("contentTitle", contentTitle)
        })
    }
    fun ContentCardSelected(screenName: String,contentType: String, contentTitle:String, category: String, displayFormat:String) {
        firebaseAnalytics.logEvent("contentCardSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("contentType", contentType)
            putString("contentTitle", contentTitle)
            putString("category", category)
            putString("displayFormat", displayFormat)
        })
    }
    /**
     * The Bundle keys differ from the parameter names: personalizaionStep is stored under
     * personalizationStep and skipType under skipSelection, so reports must query those keys.
     */
    fun skipSelected(screenName: String,personalizaionStep: String, skipType:String) {
        firebaseAnalytics.logEvent("skipSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("personalizationStep", personalizaionStep)
            putString("skipSelection", skipType)
        })
    }
    fun searchStarted(screenName: String) {
        firebaseAnalytics.logEvent("searchStarted", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
        })
    }

    fun searchTopicSelected(searchTerm: String, searchType: String ) {
        firebaseAnalytics.logEvent("searchTopicSelected", Bundle().apply {
            // The literal screen_name is the same key as FirebaseAnalytics.Param.SCREEN_NAME used
            // elsewhere, so this event groups with the others by screen.
            putString("screen_name","search")
            putString("searchTerm", searchTerm)
            // Category is filled from searchTerm, so both keys carry one value; a search for
            // housing logs housing twice.
            putString("category", searchTerm)
            putString("searchType",searchType)
        })
    }

    fun searchResultSelected(contentType: String, contentTitle: String, category: String) {
        firebaseAnalytics.logEvent("searchResultSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"search results")
            putString("contentType", contentType)
            putString("contentTitle", contentTitle)
            putString("category", category)
        })
    }
    fun browseCategorySelected(screenName: String, contentType: String, category: String) {
        firebaseAnalytics.logEvent("browseCategorySelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("contentType", contentType)
            putString("category", category)
        })
    }
    fun guideContentSelected(screenName: String, guideContentType: String, guideContentTitle: String) {
        firebaseAnalytics.logEvent("guideContentSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            // Content type and title are always empty strings here, which keeps the same keys as
            // the other content events while the guide fields hold the real values.
            putString("contentType", "")
            putString("contentTitle", "")
            putString("guideContentType", guideContentType)
            putString("guideContentTitle", guideContentTitle)
        })
    }
    fun benefitDetailsViewed(screenName: String) {
        firebaseAnalytics.logEvent("benefitDetailsViewed", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("contentType", "")
            putString("category", "")
            // The benefit title reuses screenName, so a call with Housing Allowance logs that text
            // under both screen_name and benefitContentTitle.
            putString("benefitContentTitle", screenName)
        })
    }

    fun installationInteraction(installationName: String, installationInteraction: String) {
        firebaseAnalytics.logEvent("installationInteraction", Bundle().apply {
            // The screen name is fixed to favorites, whatever screen the interaction came from.
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"favorites")
            putString("installationName", installationName)
            putString("installationInteraction", installationInteraction)
        })
    }
    fun connectInteraction(connectMethod: String, screenName: String, connectSection: String) {
        firebaseAnalytics.logEvent("connectInteraction", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("connectMethod", connectMethod)
            putString("connectSection", connectSection)
        })
    }

    fun menuItemSelected(menuItem: String) {
        firebaseAnalytics.logEvent("menuItemSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"side-menu")
            putString("menuItemSelected", menuItem)
        })
    }

    fun navItemSelected(navItem: String, screenName: String) {
        // The event is named navigationSelected rather than after the method, and the item goes
        // under a key of the same name.
        firebaseAnalytics.logEvent("navigationSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("navigationSelected", navItem)
        })
    }

    fun updateInteraction(updateType: String, updateInteraction: String) {
        firebaseAnalytics.logEvent("updateInteraction", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"update notification")
            putString("updateType", updateType)
            putString("updateInteraction", updateInteraction)
        })
    }

    fun tutorialNavigation(tutorialAction: String, tutorialScreen: String) {
        firebaseAnalytics.logEvent("tutorialNavigation", Bundle().apply {
            // Every tutorial event is tagged with the setup - audience screen, while the actual
            // tutorial page travels in tutorialScreen.
            putString(FirebaseAnalytics.Param.SCREEN_NAME,"setup - audience")
            putString("tutorialAction", tutorialAction)
            putString("tutorialScreen", tutorialScreen)
        })
    }

    /**
     * Unlike the other events, the outbound link events use snake_case names and carry no screen
     * name, only the clicked URL under click_url.
     */
    fun outboundLinkClick(url: String) {
        firebaseAnalytics.logEvent("outbound_link_click", Bundle().apply {
            putString("click_url",url)
        })
    }

    fun outboundSocialLinkClick(url: String) {
        firebaseAnalytics.logEvent("outbound_social_link_click", Bundle().apply {
            putString("click_url",url)
        })
    }

    fun callSelected(callOption: String, screenName: String) {
        firebaseAnalytics.logEvent("callSelected", Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME,screenName)
            putString("callSelected", callOption)
        })
    }


}
