/*
 * Fills one home-screen card row from a Card: icon, header, content text and action button. bind
 * lowercases the user flag value from a new HomeViewModel and picks an inline icon from
 * actionIcon. It then resets each view to defaults and runs the type checks in order: the title
 * matched against the flag value, then the guide, benefit, connect and about types, then the
 * recommended flag. bind writes every view it touches, so it can run again whenever a recycled
 * holder takes another card.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Home

import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import mil.beltavel.mcfp.mymilitaryonesource.R

class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    /**
     * Each card-type check below is a separate if, not else-if, so later blocks overwrite what
     * earlier ones set, and the recommended block runs last and wins. Every card first gets its
     * own texts, the plain card icon and a shown button, so nothing of a recycled holder's earlier
     * card stays.
     */
    fun bind(item: Card) = with(itemView) {
        // A new HomeViewModel is made on every bind, and only its userData is read here.
        val viewModel = HomeViewModel()
        val _MilFlag = viewModel.userData.toLowerCase()
        // Stays null for any other actionIcon value. When null, neither the flag block nor the
        // recommended block appends an inline icon to the content.
        var iconImage: Int? = null
        if (item.actionIcon.equals("milflag"))
            iconImage = R.drawable.icon_card_milflag
        else if (item.actionIcon.equals("url"))
            iconImage = R.drawable.icon_external_url
        // cardTitle must be non-null, or the !! throws before any view is written.
        val itemTitle = item.cardTitle!!.toLowerCase()
        findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_card_milflag)
        findViewById<TextView>(R.id.header)?.text = item.cardTitle
        findViewById<TextView>(R.id.content)?.text = item.cardContent
        findViewById<TextView>(R.id.buttontext)?.text = item.actionText
        findViewById<ImageView>(R.id.buttonRecommended).setImageResource(R.drawable.round_button_highlighted)
        findViewById<ImageView>(R.id.buttonRecommended).visibility = View.VISIBLE
        findViewById<TextView>(R.id.buttontext).visibility = View.VISIBLE
        // Spaces are stripped from the title only, not from the flag value. For example, the title
        // "Mil Flags" becomes "milflags" and matches a userData of "MilFlags".
        if (itemTitle.replace(" ","").equals(_MilFlag)) {
            //show your milflags card
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_card_milflag)
            findViewById<TextView>(R.id.header)?.text = item.cardTitle
            var cardContent = item.cardContent!!
            // Only the text before the first comma is kept, so "Alpha, Bravo" shows as "Alpha".
            // Content without a comma stays whole.
            if (cardContent.contains(","))
                cardContent = item.cardContent!!.split(',')[0]
            findViewById<TextView>(R.id.content)?.text = cardContent
            // The dark blue button sets this card apart from the default highlighted one.
            findViewById<ImageView>(R.id.buttonRecommended).setImageResource(R.drawable.button_round_darkblue)
            findViewById<ImageView>(R.id.buttonRecommended).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buttontext).visibility = View.VISIBLE
            val stringBuilder = SpannableStringBuilder()
            findViewById<TextView>(R.id.buttontext)?.text = item.actionText!!.toUpperCase()
            if(iconImage != null) {
                stringBuilder.apply {
                    append(cardContent)
                    // Two spaces follow the text, and the second carries the ImageSpan, so the
                    // drawable is drawn in place of that character on the text baseline. This
                    // styled text replaces the plain cut content set above.
                    append(" ").append(" ", ImageSpan(itemView.context, iconImage, ImageSpan.ALIGN_BASELINE), 0)
                    findViewById<TextView>(R.id.content)?.text = stringBuilder
                }
            }
        }
        // Guide and benefit restore the default texts, button image and visibility. They differ
        // only in their icon.
        if(item.cardType.equals("guide"))
        {
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.milife_focused_ic)
            findViewById<TextView>(R.id.header).text  = item.cardTitle
            findViewById<TextView>(R.id.buttontext).text  = item.actionText
            findViewById<TextView>(R.id.content).text  = item.cardContent
            findViewById<ImageView>(R.id.buttonRecommended).setImageResource(R.drawable.round_button_highlighted)
            findViewById<ImageView>(R.id.buttonRecommended).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buttontext).visibility = View.VISIBLE
        }
        if(item.cardType.equals("benefit"))
        {
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.benefits_focused_ic)
            findViewById<TextView>(R.id.header).text  = item.cardTitle
            findViewById<TextView>(R.id.buttontext).text  = item.actionText
            findViewById<TextView>(R.id.content).text  = item.cardContent
            findViewById<ImageView>(R.id.buttonRecommended).setImageResource(R.drawable.round_button_highlighted)
            findViewById<ImageView>(R.id.buttonRecommended).visibility = View.VISIBLE
            findViewById<TextView>(R.id.buttontext).visibility = View.VISIBLE
        }
        // Only the round button image is hidden. The button text keeps the visible state the reset
        // gave it.
        if(item.cardType.equals("connect"))
        {
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.connect_focused_ic)
            findViewById<TextView>(R.id.header).text  = item.cardTitle
            findViewById<TextView>(R.id.content).text  = item.cardContent
            findViewById<ImageView>(R.id.buttonRecommended).visibility = View.GONE
            findViewById<TextView>(R.id.buttontext)?.text = item.actionText
        }
        if(item.cardType.equals("about"))
        {
            // Both button views are hidden, so an about card shows no action.
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_card_milflag)
            findViewById<TextView>(R.id.header).text  = item.cardTitle
            findViewById<TextView>(R.id.content).text  = item.cardContent

            findViewById<ImageView>(R.id.buttonRecommended).visibility = View.GONE
            findViewById<TextView>(R.id.buttontext).visibility = View.GONE
        }
        // Compared as the string "true". Button visibility is not set here, so it keeps the state
        // an earlier block gave it.
        if (item.recommended == "true") { //recommended card
            // A recommended card always shows the plain card icon, replacing any type icon set
            // above, and its button turns red.
            findViewById<ImageView>(R.id.icon).setImageResource(R.drawable.icon_card_milflag)
            findViewById<TextView>(R.id.header)?.text = item.cardTitle
            findViewById<TextView>(R.id.content)?.text = item.cardContent
            findViewById<ImageView>(R.id.buttonRecommended)?.setImageResource(R.drawable.button_round_red)
            // actionText must be non-null here, as in the flag block.
            findViewById<TextView>(R.id.buttontext)?.text = item.actionText!!.toUpperCase()
            if (iconImage != null) {
                val stringBuilder = SpannableStringBuilder()
                stringBuilder.apply {
                    // The full content is used, not cut at the first comma. A card that matches
                    // the flag and is also recommended therefore loses the cut.
                    append(item.cardContent)
                    append(" ").append(" ", ImageSpan(itemView.context,iconImage, ImageSpan.ALIGN_BASELINE), 0)
                }
                findViewById<TextView>(R.id.content)?.text = stringBuilder
            }
        }
    }
}
