/*
 * Shows a list of alert message strings in a RecyclerView, one text row per string. Each row comes
 * from the listitem_qos_alerts layout and is held by AlertViewHolder. setItems swaps in a new list
 * and redraws every row.
 */
package app.ble.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.hp.R;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class QosAlertsAdapter extends RecyclerView.Adapter<QosAlertsAdapter.AlertViewHolder> {

    private final Context context;
    /**
     * The caller's list is stored as given, not copied, so later edits by the caller show up after
     * the next notify.
     */
    private ArrayList<String> items;

    public QosAlertsAdapter(@NotNull ArrayList<String> items, @NotNull Context context) {

        this.items = items;
        this.context = context;
    }

    @NotNull
    @Override
    public AlertViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int layout) {
        // Passing the parent with false gives the row the parent's layout params while leaving
        // attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_qos_alerts,
                parent, false);
        return new AlertViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NotNull AlertViewHolder viewHolder, int position) {
        viewHolder.getTvAlertMessage().setText(items.get(position));
    }


    /**
     * Replaces the list reference and calls notifyDataSetChanged, which rebinds every visible row
     * rather than animating single changes.
     */
    public final void setItems(@NotNull ArrayList<String> list) {
        items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static final class AlertViewHolder extends RecyclerView.ViewHolder {

        @NotNull
        private final ConsensusTextView tvAlertMessage;

        public AlertViewHolder(@NotNull View view) {
            super(view);
            // The text view is looked up once per holder, so binding a row only sets its text.
            tvAlertMessage = view.findViewById(R.id.tvAlertMessage);
        }


        public final @NotNull ConsensusTextView getTvAlertMessage() {
            return tvAlertMessage;
        }

    }
}
