/*
 * Shows the seven days of the week as a list and lets the user toggle each one on or off. The
 * adapter holds one WeekDays object whose flags map to positions 0 (Sunday) through 6 (Saturday).
 * Binding shows a day's highlight from its flag, and a tap flips that flag and redraws the whole
 * list. setWeekDays stores the object it is given, and getWeekDays returns that same object, so
 * taps change the caller's object and later reads see the toggled flags.
 */
package app.ble.scan

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanlero.hp.R
import com.lanlero.models.hpremineder.WeekDays
import com.lanlero.shared.customviews.textview.ConsensusTextView
import com.lanlero.shared.reusable.components.GTImageView

/**
 * Adapter to display days of week
 *
 */
class WeekDaysAdapter : RecyclerView.Adapter<WeekDaysAdapter.DayViewHolder>() {
    private val dayNames = arrayListOf(
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday"
    )
    /**
     * The default object has all seven flags false, so every tap can toggle until setWeekDays
     * supplies an object with a null flag.
     */
    private var weekDays: WeekDays = WeekDays(false, false, false, false, false, false, false)

    fun getWeekDays(): WeekDays {
        return weekDays
    }

    fun setWeekDays(weekDays: WeekDays) {
        this.weekDays = weekDays
        // Rebinds all seven rows so every highlight follows the new flags.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.row_day, parent, false)
        return DayViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        // The same position indexes dayNames and chooses the WeekDays flag below, so the name
        // order and the when branches must stay aligned.
        holder.dayTextView.setText(dayNames.get(position))
        // A day without a value keeps its current highlight
        when (position) {
            0 -> weekDays.sunday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
            1 -> weekDays.monday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
            2 -> weekDays.tuesday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
            3 -> weekDays.wednesday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
            4 -> weekDays.thursday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
            5 -> weekDays.friday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
            6 -> weekDays.saturday?.let { holder.daySelector.setVisibility(if (it) View.VISIBLE else View.INVISIBLE) }
        }
    }

    /**
     * Always seven, one row per entry in dayNames.
     */
    override fun getItemCount(): Int {
        return dayNames.size
    }

    inner class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        private val itemDayView: View
        val dayTextView: ConsensusTextView
        val daySelector: GTImageView // Image view to display the highlight

        init {
            itemDayView = itemView.findViewById<View>(R.id.itemDay)
            dayTextView = itemView.findViewById<ConsensusTextView>(R.id.dayTextView)
            daySelector = itemView.findViewById<GTImageView>(R.id.daySelector)

            // Set click listener to handle selection/deselection and update UI
            itemDayView.setOnClickListener(View.OnClickListener { v: View? ->
                when (getAdapterPosition()) {
                    0 -> {
                        // The !! throws NullPointerException if this day's flag is null, for
                        // example after setWeekDays passed an object with a null day.
                        weekDays.sunday = !weekDays.sunday!!
                    }

                    1 -> {
                        weekDays.monday = !weekDays.monday!!
                    }

                    2 -> {
                        weekDays.tuesday = !weekDays.tuesday!!
                    }

                    3 -> {
                        weekDays.wednesday = !weekDays.wednesday!!
                    }

                    4 -> {
                        weekDays.thursday = !weekDays.thursday!!
                    }

                    5 -> {
                        weekDays.friday = !weekDays.friday!!
                    }

                    6 -> {
                        weekDays.saturday = !weekDays.saturday!!
                    }
                }
                // The redraw is needed because binding is the only place where a row's highlight
                // is set from its flag.
                notifyDataSetChanged()
            })
        }
    }
}
