package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

import android.view.View
import android.widget.ListView

/**
 * Sizes a ListView inside a scrolling page to the height of all its rows, so it does not scroll
 * on its own.
 */
object DynamicListHeight {
    fun setListViewHeightBasedOnChildren(listView: ListView?) {
        val adapter = listView?.adapter ?: return
        val widthSpec = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.UNSPECIFIED)
        var height = 0
        for (i in 0 until adapter.count) {
            val row = adapter.getView(i, null, listView)
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
            height += row.measuredHeight
        }
        listView.layoutParams.height = height + listView.dividerHeight * maxOf(adapter.count - 1, 0)
        listView.requestLayout()
    }
}
