package mil.beltavel.mcfp.mymilitaryonesource.kotlin.MVVM.Utils

object Log {
    // Logs long messages in chunks so logcat does not truncate them.
    fun d(tag: String?, message: String) {
        val maxLogSize = 20000
        // 45000 chars gives i = 0..2: chunks 0–20000, 20000–40000, 40000–45000. Empty message logs
        // once.
        for (i in 0..message.length / maxLogSize) {
            val start = i * maxLogSize
            val end = (i + 1) * maxLogSize
            android.util.Log.d(tag, message.substring(start, if (end > message.length) message.length else end))
        }
    }
}
