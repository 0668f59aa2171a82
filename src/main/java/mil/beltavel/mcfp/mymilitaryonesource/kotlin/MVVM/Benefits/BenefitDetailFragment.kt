/*
 * Shows one benefit, picked by its index in the application-wide benefit list. `newInstance`
 * stores that index in the fragment arguments, `onCreate` reads it back, and `onCreateView`
 * renders the benefit's name, HTML long description and button. Links tapped inside the
 * description are routed by type. The button sends `benefitLink` through the same
 * `urlCheck`-or-confirm path, after logging an analytics event.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home.BenefitsViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.urlCheck

import unnamed.MyLinkMovementMethod

/**
 * Argument key under which `newInstance` stores the list index and `onCreate` reads it.
 */
private const val ARG_PARAM1 = "param1"


class BenefitDetailFragment : Fragment() {

    var benefit: Benefit? = null
    var model: Benefit? = null
    /**
     * Index into `App.listBenefits`. It stays 0 when the fragment has no arguments.
     */
    private var page: Int = 0

    var viewModel = BenefitsViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            page = it.getInt(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        var view=inflater.inflate(R.layout.fragment_benefit_detail, container, false)
        // `page` must be a valid position in the application's benefit list.
        model=App.applicationContext().listBenefits.get(page)
            view.findViewById<TextView>(R.id.benefit_name).text=model!!.benefit
            // `Html.fromHtml` collapses plain newlines, so each one becomes `<br>`. For example,
            // "A\nB" becomes "A<br>B" and shows on two lines.
            var longDescription=model!!.longDescription!!.replace("\n","<br>")
            // The flags overload of `fromHtml` exists only from API 24. Older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.findViewById<TextView>(R.id.long_description).text = Html.fromHtml(longDescription, Html.FROM_HTML_MODE_LEGACY)
            } else {
                view.findViewById<TextView>(R.id.long_description).text = Html.fromHtml(longDescription)
            }
        // Phone links open the call sheet, e-mail addresses open a mail app, trusted URLs open directly, others ask first
        view.findViewById<TextView>(R.id.long_description).setMovementMethod( MyLinkMovementMethod { url: String ->
            Log.e("URL", url)
            // This uses `contains` rather than a prefix check, and the phone test runs first. So
            // any link containing "tel:" is treated as a phone number, even if it also has an @.
            var isPhoneNumber=url.contains("tel:")
            var isemail=url.startsWith("mailto:") || (url.contains("@") && !url.contains("://"))
            if (isPhoneNumber) {
                // The number without its prefix is shown in the app's bottom dialog, titled with
                // the benefit name.
                var phone=url.replace("tel:","")
                App.applicationContext().showBottomDialog(activity!!,phone,model?.benefit.toString())
            }else if(isemail){
                val intent = Intent(Intent.ACTION_VIEW)

                // The link becomes the mail address, with the mailto: prefix once.
                intent.data = Uri.parse("mailto:" + url.removePrefix("mailto:"))

                startActivity(intent)
            }
            else if(urlCheck(url)){
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // The same URL also travels in the intent as the "dynamic_url" extra.
                intent.putExtra("dynamic_url",url)
                startActivity(intent)
            }
            else {
                val alert = OpenExternalLinkCustomDialog()
                val bundle = Bundle()
                bundle.putString("URL", url)
                alert.arguments = (bundle)
                // The dialog cannot be dismissed by tapping outside, so the user must answer it.
                // It reads the link from the "URL" argument.
                alert.isCancelable=false
                alert.show(fragmentManager!!, "MyCustomFragment")
            }

        })
            view.findViewById<Button>(R.id.button_more_benefits).text=model!!.buttonText
            view.findViewById<Button>(R.id.button_more_benefits).setOnClickListener(){
                FirebaseUitlity.benefitDetailsViewed(model!!.benefit!!)
                // If `benefitLink` is null, `toString` yields the text "null`", which then goes
                // through `urlCheck` like any other link.
                var url=model!!.benefitLink.toString();
                Log.d("url",url)
                if(urlCheck(url)){

                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    intent.putExtra("dynamic_url",url);
                    startActivity(intent)
                }else{
                    val alert = OpenExternalLinkCustomDialog()
                    val bundle = Bundle()
                    bundle.putString("URL", url)
                    alert.arguments = (bundle)
                    alert.isCancelable=false

                    alert.show(fragmentManager!!, "MyCustomFragment")
                }
            }
        return view
    }


    companion object {

        @JvmStatic
        fun newInstance(param1: Int) =
                BenefitDetailFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }
}
