package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils.IndexableList

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ListView
import android.widget.SectionIndexer

/**
 * A ListView with an A-Z index down its right edge, drawn from its adapter's SectionIndexer once
 * fast scrolling is turned on. Touching a letter jumps to that letter's section (or the nearest
 * earlier one, as the adapter's getPositionForSection decides).
 */
class IndexableListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {
    private var indexEnabled = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#194867")
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }
    private val barWidth: Float get() = 20 * resources.displayMetrics.density

    private val sections: Array<out Any?>
        get() = (adapter as? SectionIndexer)?.sections ?: emptyArray()

    override fun isFastScrollEnabled(): Boolean = indexEnabled

    override fun setFastScrollEnabled(enabled: Boolean) {
        indexEnabled = enabled
        invalidate()
    }

    /** The section under a touch at [y] on the index bar. */
    private fun sectionAt(y: Float): Int {
        val count = sections.size
        if (count == 0 || height == 0) return -1
        return (y / height * count).toInt().coerceIn(0, count - 1)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val letters = sections
        if (!indexEnabled || letters.isEmpty()) return
        val step = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter.toString(), width - barWidth / 2, step * i + step / 2 - (paint.ascent() + paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val indexer = adapter as? SectionIndexer
        if (indexEnabled && indexer != null && event.x >= width - barWidth) {
            val section = sectionAt(event.y)
            if (section >= 0 && (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE)) {
                setSelection(indexer.getPositionForSection(section))
            }
            return true
        }
        return super.onTouchEvent(event)
    }
}
