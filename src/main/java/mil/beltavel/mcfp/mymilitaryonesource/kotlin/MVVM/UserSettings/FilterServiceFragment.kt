/*
 * Shows a dialog with a checkable list of the DataModel entries passed in the arguments. The
 * checked flags are snapshotted in onCreate and toggled by row taps. Cancel restores the snapshot,
 * Apply keeps the current flags, and Clear unchecks all of them; each of these calls
 * setFilter(param, "") on the constructor's SendToFilterSort and then dismisses. File-level
 * variables hold the filter kind, the selected topic and saved positions, which
 * FilterSortListAdapter reads and resets while building rows.
 */
package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.UserSettings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import java.io.Serializable
import mil.beltavel.mcfp.mymilitaryonesource.R

/**
 * Saved row positions per filter kind. Null makes getView skip its reset check for that kind, and
 * clearSelectedFilters sets each one to 0.
 */
var positionSort : Int? = null
var positionTopic : Int? = null
var positionType : Int? = null

/**
 * param is the filter kind that getView matches against "sort", "topic" or "type". param2 holds
 * the selected topic text.
 */
var param = ""
var param2 = ""
var param3: Serializable? = null
var isSelectedPosition:Int? = 0

/**
 * Button handlers report through sendToFilterSort, the object passed to the constructor, not
 * through listener.
 */
class FilterServiceFragment(val sendToFilterSort: SendToFilterSort) : DialogFragment() {
    /**
     * Parallel to dataModel by index, so originalCheckmarks[i] is the flag dataModel[i] had when
     * onCreate ran.
     */
    var originalCheckmarks: ArrayList<Boolean>? = null
    var dataModel: ArrayList<DataModel>? = null
    var filterArray = emptyList<String>()


    fun registerListener(_listener: SendToFilterSort){
        listener = _listener
    }

    internal lateinit var listener: SendToFilterSort

    private lateinit var adapter: CustomAdapter
    private lateinit var lv: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument gives the text "null" here, not null, so no getView branch matches
        // it.
        param = arguments?.getString("param").toString()
        param2 = arguments?.getString("selectedTopic").toString()

        // If "serialData" is absent, casting null to the non-null list type throws.
        dataModel = arguments?.getSerializable("serialData") as ArrayList<DataModel>
        // Snapshot of the checked flags so Cancel can restore them. The list needs at least six
        // entries.
        originalCheckmarks = ArrayList()
        originalCheckmarks!!.add(dataModel!![0].checked)
        originalCheckmarks!!.add(dataModel!![1].checked)
        originalCheckmarks!!.add(dataModel!![2].checked)
        originalCheckmarks!!.add(dataModel!![3].checked)
        originalCheckmarks!!.add(dataModel!![4].checked)
        originalCheckmarks!!.add(dataModel!![5].checked)
        for (i in 6 until dataModel!!.size) originalCheckmarks!!.add(dataModel!![i].checked)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog!!.window?.setBackgroundDrawableResource(R.color.transparent)
        val view = inflater.inflate(R.layout.fragment_filter_service, container)
        val imgView = ImageView(context)
        val paramImageView = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        imgView.layoutParams = paramImageView


        val cancelBtn = view.findViewById<Button>(R.id.btnCloseFilterWindow)
        cancelBtn.setOnClickListener {

            // Restores each flag by index, which relies on dataModel keeping the size it had when
            // the snapshot was taken.
            for (i in dataModel!!.indices) {
                val model = dataModel!![i]
                model.checked = originalCheckmarks!![i]
            }

            sendToFilterSort.setFilter(param, "")

            dismiss()
        }

        val btnFilter = view.findViewById<Button>(R.id.btnApplyFilterWindow)
        // Apply leaves the flags as the user toggled them and only reports and closes.
        btnFilter.setOnClickListener {
            sendToFilterSort.setFilter(param, "")

            dismiss()
        }

        val btnClearFilterWindow = view.findViewById<Button>(R.id.btnClearFilterWindow)
        // Clear unchecks every entry, refreshes the list, then reports and closes without
        // restoring the snapshot.
        btnClearFilterWindow.setOnClickListener {

            for (i in dataModel!!.indices) {
                dataModel!![i].checked = false
            }

            adapter.notifyDataSetChanged()

            sendToFilterSort.setFilter(param, "")

            dismiss()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the hosting activity is not a UserSettingsActivity.
        val act = activity as UserSettingsActivity

        lv = view.findViewById<ListView>(R.id.listviewFilter)

        adapter = CustomAdapter(dataModel!!, act.applicationContext)

        lv.adapter = adapter

        // A tap flips the tapped entry's flag in place; the local dataModel shadows the field of
        // the same name.
        lv.setOnItemClickListener { parent, view, position, id ->
            val dataModel: DataModel = dataModel!![position]
            dataModel.checked = !dataModel.checked

            adapter.notifyDataSetChanged()
        }

        // Cap the list height at seven rows when there are many items
        if (adapter.count > 5) {
            // Row height is taken from row 0, measured with unspecified specs. With seven rows or
            // more, a 40 px row gives a 280 px list.
            val listItem: View = adapter.getView(0, null, lv)
            listItem.measure(0, 0)
            // With six items, min(6, 7) gives six rows, so the whole list shows without scrolling.
            lv.layoutParams.height = Math.min(adapter.count, 7)*listItem.measuredHeight
            lv.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Leaving the screen closes the dialog without calling setFilter and without restoring the
     * snapshot.
     */
    override fun onPause() {
        super.onPause()

        dismiss()
    }

    /**
     * Resets to 0 rather than null, so afterwards getView runs its reset check against row 0.
     */
    fun clearSelectedFilters() {
        positionSort = 0
        positionType = 0
        positionTopic = 0
    }

    /**
     * Each row is a CheckBox labelled with one string from filterArray. Every getView call
     * inflates a new row and ignores convertView.
     */
    class FilterSortListAdapter(context: Context, list: List<String>) :
        BaseAdapter() {
        //Create a class for FilterSortListAdapter
        var filterArray: List<String> = list
        var context: Context? = context

        override fun getCount(): Int {
            return filterArray.size
        }

        override fun getItem(position: Int): Any {
            return filterArray[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        //Creating a getView method which is going to return view
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            //Creating an inflater
            val layoutInflater = context!!.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater

            //Inflating the layout
            val convertView = layoutInflater.inflate(
                R.layout.layout_filter_list_item, parent, false
            )

            //Creating the object for the CheckBox
            val checkBox = convertView.findViewById<CheckBox>(R.id.checkBox)
            //Setting the values of views according to our needs
            checkBox.text = filterArray[position]

            // Only the row at the saved position for the current kind matters here: if its text
            // differs from param2, param2 is cleared and the position goes back to 0. Example:
            // with param "sort", positionSort 2, row 2 "Newest" and param2 "Oldest", param2
            // becomes "" and positionSort becomes 0.
            when (param) {
                "sort" -> {
                    if (filterArray[position] != param2 && positionSort != null) {
                        if (position == positionSort){
                            param2 = ""
                            positionSort = 0
                        }
                    }
                }
                "topic" -> {
                    if (filterArray[position] != param2 && positionTopic != null) {
                        if (position == positionTopic){
                            param2 = ""
                            positionTopic = 0
                        }
                    }
                }
                "type" -> {
                    if (filterArray[position] != param2 && positionType != null) {
                        if (position == positionType){
                            param2 = ""
                            positionType = 0
                        }
                    }
                }
            }


            return convertView
        }


    }
}
