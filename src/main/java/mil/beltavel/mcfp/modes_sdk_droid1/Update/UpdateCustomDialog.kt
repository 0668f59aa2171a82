/*
 * Shows the update prompt using the settings in viewModel, which the caller must assign before the
 * view is created; otherwise the dialog dismisses itself. The delegate comes from the host context
 * in onAttach. The title and the visible buttons depend on forceUpdate, and each button reports to
 * the delegate before closing.
 */
package mil.beltavel.mcfp.modes_sdk_droid1.Update

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import mil.beltavel.mcfp.modes_sdk_droid.R

class UpdateCustomDialog(delegate: UpdateDelegate? = null) : DialogFragment() {
    private var delegate: UpdateDelegate? = null
    var  viewModel: UpdateViewModel? = null

    override fun onAttach(context: Context){
        super.onAttach(context)
        // The host context must implement UpdateDelegate; any other context makes this cast throw
        // ClassCastException.
        delegate = context as UpdateDelegate
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {
        dialog!!.window?.setBackgroundDrawableResource( R.drawable.rounded_corned )
        val view: View = inflater!!.inflate(R.layout.update_dialog_layout, container, false)


        this.delegate = this.delegate
        Log.d("SDK", "delegate: ${this.delegate}")
        // Restored after the activity was re-created, without its view model: that activity shows
        // a new dialog itself.
        if (viewModel == null) { dismiss(); return null }

            // A forced update hides Cancel, so Update is the only choice. The Cancel listener
            // below is still set, but an invisible button takes no taps.
            if (viewModel?.model?.appUpdateSettings?.forceUpdate!!) {
                var button2: Button = view.findViewById(R.id.buttonCancel)
                button2.setVisibility(View.INVISIBLE)
                var title: TextView = view.findViewById(R.id.title)
                title.text = "Update Required"
            }
            else {
                var title: TextView = view.findViewById(R.id.title)
                title.text = "Update Available"
             }
            var message: TextView = view.findViewById(R.id.message)
            message.text =  viewModel?.model?.appUpdateSettings?.updateMessage
            val button : Button = view.findViewById(R.id.buttonCancel)
            // Each button tells the delegate first, then closes the dialog.
            button.setOnClickListener {
                delegate?.onCancel("pressed Cancel")
                this.dismiss()
            }

            val button1 : Button = view.findViewById(R.id.buttonUpdate)
            button1.setOnClickListener {
                    delegate?.onUpdate("pressed Update")
                this.dismiss()}


        return view
    }

    override fun onStart(){
        super.onStart()
    }


    override fun onPause() {
        super.onPause()
    }

}
