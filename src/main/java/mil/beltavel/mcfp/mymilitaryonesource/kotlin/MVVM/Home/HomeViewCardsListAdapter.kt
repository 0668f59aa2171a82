/*
 * Shows the home screen's cards in a RecyclerView and, when one is tapped, logs an analytics event
 * and opens the screen that matches the card's type. The adapter inflates home_cards_items and
 * binds each Card through ViewHolder.bind. It then attaches a click listener that first picks an
 * event label (pinned, branch or the card type) and then routes by cardType. URL and branch cards
 * open an external-link dialog, benefit and guide cards look up their name in ModesDb and fill the
 * app-wide list before opening a detail activity, and connect and about cards start their
 * activities. The adapter context must be an AppCompatActivity and the item view's context an
 * Activity, because both are cast.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import java.util.Locale

import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Benefits.BenefitsDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Connect.ConnectActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesDetailActivity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Guides.GuidesViewModel
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.FirebaseUitlity
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.ModesDb
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.OpenExternalLinkCustomDialog
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.Web.WebviewActivity

class HomeViewCardsListAdapter(val items: List<Card>, val context: Context) :
        RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while letting RecyclerView attach the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.home_cards_items, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The listener is set again on every bind, replacing the one a recycled holder kept from
        // its previous card.
        holder.bind(items[position])
        holder.itemView.findViewById<MaterialCardView>(R.id.cardlayout).setOnClickListener {
            var cardType=items[position].cardType
            var cardTitle=items[position].cardTitle
            var cardContent=items[position].cardContent
            var cardRecommend=items[position].recommended
            var cardId=items[position].id
            var cardPostion=items[position].position
            // A missing position is treated as 0, which is not pinned, so the card is logged by
            // title or type.
            if(cardPostion==null)
                cardPostion=0
            var activity: Activity = holder.itemView.context as Activity
            var useData=HomeViewModel().userData.lowercase(Locale.getDefault())

            // Positions 1 to 9 count as pinned cards and are logged with their content. Otherwise
            // a title equal to userData after lowercasing and removing spaces is logged as a
            // branch card; for example "Air Force" becomes "airforce", which matches a userData of
            // "airforce".
            if(cardPostion >0 && cardPostion<10)
                FirebaseUitlity.ContentCardSelected("home","pinned_card",cardContent!!,"","carousel")
            else
                if(cardTitle!!.lowercase(Locale.getDefault()).replace(" ","")==useData)
                    FirebaseUitlity.ContentCardSelected("home","branch_card",cardTitle!!,"","carousel")
                else
                    FirebaseUitlity.ContentCardSelected("home",cardType!!,cardTitle!!,"","carousel")

            // When the URL field holds several comma-separated entries, only the first one is
            // used, so "a,b" opens "a".
            if(cardType=="url" || cardType=="branch")
            {
                var externalUrl:String
                if(items[position].url!!.contains(","))
                    externalUrl = items[position].url!!.split(",")[0]
                else
                    externalUrl = items[position].url!!

                val myCustomFragment = OpenExternalLinkCustomDialog()
                val args = Bundle()
                args.putString("URL", externalUrl)
                myCustomFragment.arguments = args
                // With the dialog not cancelable, pressing back or tapping outside it does not
                // dismiss it.
                myCustomFragment.isCancelable = false
                myCustomFragment.show((context as AppCompatActivity).supportFragmentManager, "MyCustomFragment")

            }
            // The card id selects a benefit row, and the name from its "Benefit" column becomes
            // selectedBenefit before the view model's benefit is stored.
            if(cardType=="benefit"){
                val benefitsViewModel = BenefitsViewModel()
                var benefitName=""
                val cursor: Cursor? = ModesDb.getBenefitById(cardId.toString())
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    // Only the first matching row is read.
                    benefitName = cursor.getString(cursor.getColumnIndex("Benefit"))
                }
                cursor!!.close()
                if (benefitName != null) {
                    benefitsViewModel.selectedBenefit =benefitName
                }


                // Clearing the list first leaves the selected benefit as its only entry when the
                // detail activity starts.
                App.applicationContext().listBenefits.clear()

                App.applicationContext().listBenefits.add(benefitsViewModel.benefit)
                var intent = Intent(activity, BenefitsDetailActivity::class.java)
                intent.putExtra("benefit",cardTitle)
                intent.putExtra("standAlone",true)
                context.startActivity(intent)

            }
            // Guide cards take the same path as benefit cards, using the "Guide" column and
            // listGuides.
            if(cardType=="guide"){
                Log.d("tapped","tapped2")
                val guidesViewModel = GuidesViewModel()
                var guideName=""
                val cursor: Cursor? = ModesDb.getGuideById(cardId.toString())
                if (cursor != null && cursor.count > 0) {
                    cursor.moveToFirst()
                    guideName = cursor.getString(cursor.getColumnIndex("Guide"))
                }
                cursor!!.close()


                if (guideName != null) {
                    guidesViewModel.selectedGuide = guideName
                }

                App.applicationContext().listGuides.clear()


                App.applicationContext().listGuides.add(guidesViewModel.guide)

                var intent = Intent(activity, GuidesDetailActivity::class.java)
                intent.putExtra("guide",cardTitle)
                intent.putExtra("standAlone",true)
                context.startActivity(intent)

            }
            if(cardType=="connect"){
                var intent = Intent(activity, ConnectActivity::class.java)

                context.startActivity(intent)

            }
            // About cards open their full URL in the in-app web view, with no dialog and no comma
            // splitting.
            if(cardType=="about"){
                var intent = Intent(activity, WebviewActivity::class.java)
                intent.putExtra("URL",items[position].url!!)
                context.startActivity(intent)

            }


        }
    }

    override fun getItemCount(): Int {

        // Each card in items is one row.
        return items.size
    }
}
