/*
 * Shows a list of PatientMedicine rows in a RecyclerView, each with its text and a selector icon
 * that is visible when the row's value is in the selected set. updateTimeMedicine loads a
 * TimeMedicine, replacing the shown list, the full list and the selection, and hands the shown
 * list to MedicineFilter as its search source. Filter results come back through updateMedicines,
 * which swaps only the shown list, so selections survive searching. A row click toggles its
 * selection, writes the selection and the full list back into the held TimeMedicine, and reports
 * it to the listener.
 */
package app.ble.scan

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.lanlero.hp.R
import com.lanlero.models.setreminder.PatientMedicine
import com.lanlero.models.setreminder.TimeMedicine
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView

class MedicineDayAdapter : RecyclerView.Adapter<MedicineDayAdapter.DayViewHolder>(), Filterable {
    var listener: MedicineTimeListener? = null
    /**
     * Rows currently shown and indexed by adapter position; after filtering this is a subset of
     * allMedicines.
     */
    private val medicines: MutableList<PatientMedicine?> = ArrayList()
    /**
     * Full list from the last updateTimeMedicine; filtering never changes it, and it is written
     * back into selectedTime on each click.
     */
    private val allMedicines: MutableList<PatientMedicine?> = ArrayList()
    private val filter: MedicineFilter = MedicineFilter(this)
    /**
     * Value strings of selected rows; membership here, not the row's own selected flag, decides
     * whether the selector is drawn.
     */
    private val selectedValues: MutableList<String> = ArrayList()
    /**
     * Null until updateTimeMedicine receives a non-null TimeMedicine; the click handler writes
     * into it and passes it to the listener.
     */
    private var selectedTime: TimeMedicine? = null


    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        bindDayHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        return createHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return medicines.size
    }


    fun createHolder(parent: ViewGroup, i: Int): DayViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_day, parent, false)
        return DayViewHolder(itemView)
    }

    /**
     * A null entry skips binding, so the row keeps whatever text and selector state the recycled
     * holder last showed.
     */
    fun bindDayHolder(holder: DayViewHolder, i: Int) {
        val day = medicines[i]
        if (day != null) {
            holder.dayText.text = day.text
            if (selectedValues.contains(day.value)) {
                holder.daySelector.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so selecting a row does not
                // shift its layout.
                holder.daySelector.visibility = View.INVISIBLE
            }
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    /**
     * A null argument only logs and leaves every list unchanged; a non-null one needs non-null
     * patientMedicines.
     */
    fun updateTimeMedicine(timeMedicine: TimeMedicine?) {
        if (timeMedicine != null) {
            selectedTime = timeMedicine
            medicines.clear()
            allMedicines.clear()
            selectedValues.clear()
            medicines.addAll(timeMedicine.patientMedicines!!)
            allMedicines.addAll(timeMedicine.patientMedicines!!)
            // The filter copies these items into its own list, so later updateMedicines calls do
            // not change what it searches.
            filter.setSourceMedicines(medicines)

            if (timeMedicine.selectedMedicines != null) {
                selectedValues.addAll(timeMedicine.selectedMedicines!!)
            }
            notifyDataSetChanged()
        } else {
            Log.e("PatientMedicineAdapter", "Update data object null ")
        }

    }

    /**
     * Called by MedicineFilter.publishResults; allMedicines and selectedValues stay as they were.
     */
    fun updateMedicines(data: List<PatientMedicine?>) {
        medicines.clear()
        medicines.addAll(data)
        notifyDataSetChanged()
    }

    inner class DayViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val dayContainer: View = itemView.findViewById(R.id.itemDay)
        val dayText: ConsensusTextView = itemView.findViewById(R.id.dayTextView)
        val daySelector: GTImageView = itemView.findViewById(R.id.daySelector)

        init {
            dayContainer.setOnClickListener {
                // The holder has no position while it is being removed or rebound, so the click is
                // ignored then.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }
                val touchedDay = medicines[adapterPosition]
                if (touchedDay != null) {
                    touchedDay.selected = !touchedDay.selected!!
                }
                if (touchedDay!!.selected!!) {
                    selectedValues.add(touchedDay.value!!)
                } else {
                    val position = selectedValues.indexOf(touchedDay.value)
                    selectedValues.removeAt(position)
                }
                notifyItemChanged(adapterPosition)

                // Copies are stored so the TimeMedicine does not share the adapter's mutable
                // lists.
                selectedTime?.selectedMedicines = ArrayList(selectedValues)
                // patientMedicines becomes a copy of the full list, whatever filter is active.
                selectedTime?.patientMedicines = ArrayList(allMedicines)
                // The position passed is within the shown list, which may be filtered.
                listener?.onTimeSelected(selectedTime!!, adapterPosition)

            }
        }
    }


}
