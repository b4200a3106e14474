/*
 * Feeds a RecyclerView with patient rows. The adapter owns an internal list that callers replace
 * or empty, and it inflates one row layout per holder. Binding writes the patient's full name,
 * then either loads the profile image through Glide or shows a placeholder. Each holder wires its
 * row click once, at creation. When a click fires, it looks up the patient at the holder's current
 * adapter position and passes position and patient to the listener given to the constructor.
 */
package app.ble.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlero.hp.R;
import com.lanlero.models.patientlistresponse.PatientProfile;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class PatientListAdapter extends RecyclerView.Adapter {
    /**
     * Context used for every Glide request made while binding. It is supplied once by the
     * constructor.
     */
    private Context context;
    /**
     * Owned by the adapter and changed only through setPatients and clearPatients. Both notify the
     * RecyclerView afterwards, so the item count and the rows stay in step.
     */
    private final List<PatientProfile> patients;
    private final PatientClickListener listener;

    /**
     * The cast holds because every holder this adapter receives was built by onCreateViewHolder
     * below.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindPatientViewHolder((PatientViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PatientListAdapter.PatientViewHolder holder = this.createPatientViewHolder(parent, viewType);
        return (RecyclerView.ViewHolder) holder;
    }

    public PatientListAdapter.PatientViewHolder createPatientViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_patient, parent, false);
        return new PatientListAdapter.PatientViewHolder(itemView);
    }

    public int getItemCount() {
        return this.patients.size();
    }

    /**
     * A null entry in the list leaves the holder untouched, so the holder keeps whatever an
     * earlier bind put there.
     */
    public void bindPatientViewHolder(PatientListAdapter.PatientViewHolder holder, int position) {
        PatientProfile data = (PatientProfile) this.patients.get(position);
        if(data != null) {
            // Example: first name "Ann" and last name "Lee" give "Ann Lee".
            final String patientFullName = data.getFirstName() + " " + data.getLastName();
            holder.getNameView().setText(patientFullName);
            String imagePath = data.getImagePath();
            // A null or empty image path skips loading, and the holder shows the placeholder image.
            if(imagePath != null && imagePath.length() > 0) {
                this.loadProfileImage(imagePath, holder.getProfileImage());
            } else {
                // Clearing cancels any Glide load still pending on this recycled view. Without it,
                // an image requested for an earlier patient could land after the placeholder is
                // set.
                Glide.with(this.context).clear(holder.getProfileImage());
                holder.getProfileImage().setImageResource(R.mipmap.profile_avtar);
            }

        }

    }

    private final void loadProfileImage(String imagePath, CircleImageView profileImage) {
        // diskCacheStrategy is set twice in this chain, and the later ALL call is the one that
        // takes effect. The memory cache is skipped, the result is cropped to a circle, and the
        // placeholder shows while loading.
        RequestOptions requestOptions = (new RequestOptions()).placeholder(R.mipmap.profile_avtar).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this.context).load(imagePath).apply(requestOptions).into((ImageView) profileImage);
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter without another call. A null argument makes addAll throw.
     */
    public final void setPatients(List<PatientProfile> data) {
        this.patients.clear();
        this.patients.addAll((Collection) data);
        this.notifyDataSetChanged();
    }

    public final void clearPatients() {
        this.patients.clear();
        this.notifyDataSetChanged();
    }

    /**
     * The list starts empty, so no rows show until setPatients is called.
     */
    public PatientListAdapter(Context context,
                              PatientListAdapter.PatientClickListener listener) {
        super();
        this.listener = listener;
        this.patients = (List) (new ArrayList());
        this.context = context;
    }

    /**
     * Looks up the row's subviews once, at creation, so binding does not repeat findViewById
     * calls.
     */
    public final class PatientViewHolder extends RecyclerView.ViewHolder {
        private final View itemLayout;
        private final ConsensusTextView nameView;
        private final CircleImageView profileImage;
        private final ConsensusTextView alertsView;

        public final ConsensusTextView getNameView() {
            return this.nameView;
        }

        public final CircleImageView getProfileImage() {
            return this.profileImage;
        }

        public PatientViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.itemPatientLayout);
            this.itemLayout = view;
            view = itemView.findViewById(R.id.patientName);
            this.nameView = (ConsensusTextView) view;
            view = itemView.findViewById(R.id.patientProfileImage);
            this.profileImage = (CircleImageView) view;
            view = itemView.findViewById(R.id.patientListAlerts);
            this.alertsView = (ConsensusTextView) view;
            // The listener is attached once per holder. Holders are reused for different rows, so
            // the position is read when the click happens rather than captured here.
            this.itemLayout.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                public final void onClick(View it) {
                    PatientClickListener listener = PatientListAdapter.this.listener;
                    int adapterPosition = PatientViewHolder.this.getAdapterPosition();
                    // NO_POSITION is returned while the item is being removed or before layout
                    // settles. Such a click is dropped instead of indexing the list with -1.
                    if(adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    PatientProfile patient = (PatientProfile) PatientListAdapter.this.patients.get(adapterPosition);
                    listener.onPatientClicked(adapterPosition, patient);
                }
            }));
        }
    }

    public interface PatientClickListener {
        void onPatientClicked(int position, PatientProfile patient);
    }
}
