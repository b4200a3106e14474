/*
 * Shows a time picker in a fully expanded bottom sheet and hands the chosen hour and minute to a
 * listener, along with the data ID and item index the sheet was created for. newInstance stores
 * those two numbers in the fragment arguments. Once the activity is created they are read back,
 * the time fields are seeded from the clock, and the picker, cancel and send listeners are
 * attached. Send passes whatever the fields hold and then dismisses.
 */
package app.ble.scan

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import com.lanlero.hp.R
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.util.Calendar
import java.util.Date

class TimePickerBottomSheet(): BottomSheetDialogFragment() {
    /**
     * All four stay -1 until onActivityCreated fills them, which happens before the send button
     * gets its listener.
     */
    private var hour:Int=-1
    private var minute:Int=-1
    private var dataId:Int=-1
    private var itemIndex:Int=-1
    /**
     * Not kept in the arguments, so it must be set after newInstance and is null again if the
     * system recreates the fragment; send then only dismisses.
     */
    var listener: TimeSelectionListener?=null

    companion object Factory{
        fun newInstance(dataId:Int,index:Int):TimePickerBottomSheet{
            var dateObject = Bundle().apply {
                putInt("data", dataId)
                putInt("index", index)
            }

            val fragment = TimePickerBottomSheet().apply {
                arguments = dateObject
            }

            return fragment
        }
    }



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        bottomSheetDialog.setOnShowListener(BottomSheetExpander)

        return bottomSheetDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // inflate bottom sheet view
        return inflater.inflate(R.layout.bottomsheet_timepicker, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing key yields -1; the !! throws only when no arguments bundle was set.
        dataId=arguments?.getInt("data",-1)!!
        itemIndex=arguments?.getInt("index",-1)!!
        initCurrentTime()
        bindListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initCurrentTime(){
        val currentTime = Calendar.getInstance()
        currentTime.time=  Date()
        // HOUR_OF_DAY gives 0 to 23, so 3 pm is 15, the same range the picker reports.
        hour = currentTime.get(Calendar.HOUR_OF_DAY)
        minute = currentTime.get(Calendar.MINUTE)
    }

    private fun bindListeners(){

        requireView().findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener(){ _, hourOfDay, minute->
            this.hour=hourOfDay
            this.minute=minute
        }
        requireView().findViewById<ConsensusTextView>(R.id.nCancelTextView).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<ConsensusTextView>(R.id.nSendTextView).setOnClickListener {
            listener?.onTimeSelected(hour,minute,dataId,itemIndex)
            dismiss()
        }
    }
}
