/*
 * Opens a BottomSheetDialog fully expanded when it is shown, by setting the behavior of its
 * design_bottom_sheet frame to STATE_EXPANDED.
 */
package app.ble.scan

import android.content.DialogInterface
import android.widget.FrameLayout
import com.lanlero.hp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

internal object BottomSheetExpander : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
            // Throws if attached to any other dialog type or if the frame is missing.
            var dialog = dialogInterface as BottomSheetDialog
            val bottomSheet: FrameLayout = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val behavior: BottomSheetBehavior<FrameLayout> = BottomSheetBehavior.from(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
