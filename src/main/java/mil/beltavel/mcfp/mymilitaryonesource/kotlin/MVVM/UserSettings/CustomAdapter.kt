/*
 * Backs the filter dialog's list with DataModel entries, one checkbox row each, whose label and
 * tick come from the entry's name and checked flag.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import mil.beltavel.mcfp.mymilitaryonesource.R

/**
 * Rows of the filter dialog: each DataModel's name with a checkbox showing its checked flag.
 */
class CustomAdapter(private val dataSet: ArrayList<DataModel>, private val context: Context) : BaseAdapter() {
    override fun getCount(): Int = dataSet.size

    override fun getItem(position: Int): DataModel = dataSet[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Reuses convertView when the list offers one and inflates a new row otherwise. Text and
     * checked state are set on every call, so a recycled row never keeps an earlier entry's label
     * or tick.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.layout_filter_list_item, parent, false)
        val checkBox = view.findViewById<CheckBox>(R.id.checkBox)
        checkBox.text = dataSet[position].name
        checkBox.isChecked = dataSet[position].checked
        return view
    }
}
