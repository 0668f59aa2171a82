/*
 * Shows a confirmation dialog before the URL passed in the "URL" argument is opened outside the
 * app. When the view is built, it parses the URL, logs the click through FirebaseUitlity as either
 * a social or a general outbound link, and picks one of two title and message pairs. The
 * government pair is used when the host is on a fixed list or ends in "mil" or "gov". Cancel only
 * dismisses, Continue sends an ACTION_VIEW intent for the URI and then dismisses, and the dialog
 * also dismisses itself whenever it is paused.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity

class OpenExternalLinkCustomDialog : DialogFragment() {
    val arg = arguments

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Replaces the window background with the rounded drawable; the !! throws if the fragment
        // is not showing as a dialog.
        dialog!!.window?.setBackgroundDrawableResource(R.drawable.rounded_corned)
        val view = inflater.inflate(R.layout.dialog_external_link_layout, container, false)
        //Get the URL string and validate host
        val urlString: String? = this.arguments?.getString("URL")
        val uri: Uri = Uri.parse(urlString)
        // The !! throws when the parsed URI has no host, as with a relative path or a mailto:
        // string, so callers must pass an absolute URL.
        val host = uri.host!!
        // Last 3 character check whether it is .mil or .gov
        val last3Character: String = host.takeLast(3)

        // Entries may carry a path, but only the part before the first '/' is compared below, so
        // "mycaa.militaryonesource.mil/mycaa" and "mycaa.militaryonesource.mil" both match the
        // host mycaa.militaryonesource.mil.
        val hostArray = listOf(
            "www.militaryonesource.mil",
            "www.americanforcestravel.com",
            "mycaa.militaryonesource.mil/mycaa",
            "blog-brigade.militaryonesource.mil",
            "www.militaryonesourceconnect.org/achievesolutions/en/militaryonesource/home.do",
            "planmydeployment.militaryonesource.mil",
            "efmpeducationdirectory.militaryonesource.mil",
            "msepjobs.militaryonesource.mil/msep/home",
            "planmymove.militaryonesource.mil",
            "myseco.militaryonesource.mil/portal",
            "statepolicy.militaryonesource.mil",
            "installations.militaryonesource.mil",
            "millifelearning.militaryonesource.mil",
            "mycaa.militaryonesource.mil",
            "www.militaryonesourceconnect.org",
            "livechat.militaryonesourceconnect.org",
            "msepjobs.militaryonesource.mil",
            "myseco.militaryonesource.mil",
            "efmpandme.militaryonesource.mil",
            "download.militaryonesource.mil",
            "public.militaryonesource.mil",
            "pre.militaryonesource.mil",
            "preview-survey.foresee.com",
            "survey.foresee.com",
            "public.govdelivery.com",
        )
        // Firebase report for external outbound links and social links clicks
        if (urlString != null && containsAnyOfIgnoreCase(
                urlString,
                listOf("facebook", "pinterest", "twitter", "youtube", "instagram")
            )
        )
            FirebaseUitlity.outboundSocialLinkClick(urlString)
        else if (urlString != null)
            // Every other non-null URL is logged as a general outbound click.
            FirebaseUitlity.outboundLinkClick(urlString)

        // Known hosts get the government resource message

        val anyCharactersMatch = hostArray.any { host.equals(it.substringBefore('/'), ignoreCase = true) }
        if (anyCharactersMatch || last3Character == "mil" || last3Character == "gov") {
            view.findViewById<TextView>(R.id.dialog_external_link_title)
                .setText("You are about to leave the My Military OneSource app and be taken to another federal government resource.")

            view.findViewById<TextView>(R.id.dialog_external_link_message)
                .setText("Visit My Military OneSource again for 24/7 access to a world of resources and support available for service members, military spouses, survivors and other members of the military community.")
        } else {
            view.findViewById<TextView>(R.id.dialog_external_link_title)
                .setText("You are about to leave My Military OneSource.")
            view.findViewById<TextView>(R.id.dialog_external_link_message)
                .setText("The appearance of hyperlinks does not constitute endorsement by the Department of Defense of non-governmental sites or the information, products or services contained therein. Other than for authorized activities such as military exchanges and Morale, Welfare and Recreation sites, DOD does not exercise any editorial control over the information you may find at these locations.")
        }
        view.findViewById<Button>(R.id.buttonCancel)
            .setOnClickListener {
                dismiss()
            }
        view.findViewById<Button>(R.id.buttonContinue)
            .setOnClickListener {
                val intent: Intent = Intent(Intent.ACTION_VIEW)
                intent.setData(uri)
                // The extra carries the Uri itself as a Parcelable, alongside the intent data set
                // from the same URI.
                intent.putExtra("dynamic_url",uri)
                startActivity(intent)
                // Dismisses only after startActivity returns; if no app can handle the intent,
                // startActivity throws first.
                dismiss()
            }
        return view

    }

    /**
     * Returns true at the first list entry found anywhere in str, ignoring case; an empty list
     * gives false.
     */
    private fun containsAnyOfIgnoreCase(str: String, array: List<String>): Boolean {
        for (item in array) {
            if (str.contains(item, ignoreCase = true)) {
                return true
            }
        }
        return false
    }
    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes whenever its host is paused, including when another activity comes to
        // the front, so the user sees it again only if it is shown anew.
        dismiss()
    }

}
