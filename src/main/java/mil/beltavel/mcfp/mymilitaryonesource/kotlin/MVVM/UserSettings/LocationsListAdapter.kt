/*
 * Feeds a list of Location entries to an Android list view and shows each one as a single line of
 * name, city, state and postal code. For each row, getView reads the app-wide search text. When
 * that text is not empty, getView passes the line through stringReplace to wrap matches in bold
 * tags. The label then parses the result as HTML. Row ids are simply positions.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import android.content.Context
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import mil.beltavel.mcfp.mymilitaryonesource.R
import mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.App

/**
 * The given list is kept as is and read by getCount, getItem and getView, so each row maps to the
 * list entry at the same position.
 */
class LocationsListAdapter(context: Context, list: List<Location>) : BaseAdapter() {
    var locations: List<Location> = emptyList()
    var context: Context? = context

    init {
        locations = list
    }

    override fun getCount(): Int {
        return locations.size
    }

    override fun getItem(position: Int): Any {
        return locations[position]
    }

    fun stringReplace(input: String, searchString: String): String {
        // Searches backward from the end for any match; each match is then wrapped in its own casing.
        val iSearchTermStart = input.lastIndexOf(searchString, input.length - 1, true)

        if (iSearchTermStart < 0) {
            return input
        } else {
            // This takes the match as it is written in input. For example, searching "bragg" in
            // "Fort Bragg, NC" finds index 5 and gives "Bragg", so the output is "Fort
            // <b>Bragg</b>, NC".
            val replaceIn: String =
                input.substring(iSearchTermStart, iSearchTermStart + searchString.length)

            return input.replace(Regex(Regex.escape(replaceIn), RegexOption.IGNORE_CASE)) { "<b>${it.value}</b>" }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater =
            context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.layout_locations_list, parent, false)

        val label = view.findViewById<TextView>(R.id.label)
        // This builds lines like "Name City, ST 12345", and this exact text is what the
        // highlighting scans.
        val theLocationsText =
            locations[position].name + " " + locations[position].city + ", " + locations[position].state_id + " " + locations[position].postal_code

        var modifiedString = theLocationsText

        // An empty search term skips stringReplace, leaving the line unmarked.
        var searchTerm = App.applicationContext().searchLocation

        if (searchTerm.length > 0) {
            modifiedString = stringReplace(theLocationsText, searchTerm)
        }
        /* The search term is highlighted in bold through HTML markup. */
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android N and later use the overload that takes the compact-mode flag, while the
            // else branch keeps the one-argument form for older releases.
            label.text = Html.fromHtml(modifiedString, Html.FROM_HTML_MODE_COMPACT)
        } else {
            label.text = Html.fromHtml(modifiedString)
        }

        return view
    }

    /**
     * Ids are positions, so an entry's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
