// Stand-in for Google Play services' Task (see README "Stand-ins"): completes once; listeners
// added before or after completion run on the thread that completes it or adds them.
package com.google.android.gms.tasks

class Task<TResult> {
    private val listeners = ArrayList<OnCompleteListener<TResult>>()
    private var complete = false
    var result: TResult? = null
        private set
    var exception: Exception? = null
        private set

    val isSuccessful: Boolean get() = complete && exception == null

    fun addOnCompleteListener(listener: OnCompleteListener<TResult>): Task<TResult> {
        if (complete) listener.onComplete(this) else listeners.add(listener)
        return this
    }

    fun complete(result: TResult?, exception: Exception?) {
        this.result = result
        this.exception = exception
        complete = true
        listeners.forEach { it.onComplete(this) }
        listeners.clear()
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
