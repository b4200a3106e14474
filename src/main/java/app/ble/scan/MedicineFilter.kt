/*
 * Searches the adapter's medicine list by text and hands the result back to the adapter. Android's
 * Filter runs performFiltering off the main thread and publishResults on it, so the source list is
 * guarded by synchronized blocks. A null or empty query returns a copy of the whole source.
 */
package app.ble.scan

import android.widget.Filter

import com.lanlero.models.setreminder.PatientMedicine

class MedicineFilter(private val adapter: MedicineDayAdapter) : Filter() {
    private val sourceMedicines: MutableList<PatientMedicine?> = ArrayList()

    /**
     * Case-insensitive substring match on text, skipping null items; for example "asp" matches
     * "Aspirin".
     */
    override fun performFiltering(sequence: CharSequence?): FilterResults {
        val filteredResults = FilterResults()

        if (sequence != null && sequence.isNotEmpty()) {
            val filterList = mutableListOf<PatientMedicine?>()

            synchronized(sourceMedicines) {
                sourceMedicines.forEach { medicine ->
                    if (medicine != null) {
                        if (medicine.text!!.contains(sequence, true)) {
                            filterList.add(medicine)
                        }
                    }
                }
            }
            filteredResults.count = filterList.size
            filteredResults.values = filterList
        } else {
            // Copied under the lock so the published list is not the source list itself.
            val allMedicines = synchronized(sourceMedicines) { ArrayList(sourceMedicines) }
            filteredResults.count = allMedicines.size
            filteredResults.values = allMedicines
        }
        return filteredResults
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        if (results != null) {
            // The cast holds because performFiltering always stores a list in values.
            val filterMedicines = results.values as List<PatientMedicine?>
            adapter.updateMedicines(filterMedicines)
        }
    }

    /**
     * Items are copied in, so later changes to the caller's list do not reach the filter.
     */
    fun setSourceMedicines(searchMedicationList: List<PatientMedicine?>) {
        synchronized(sourceMedicines) {
            sourceMedicines.clear()
            sourceMedicines.addAll(searchMedicationList)
        }
    }


}
