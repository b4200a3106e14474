/*
 * Shows providers as rows with a name, a circular photo and a radio button, and keeps one provider
 * selected. A click clears the flag on the previously selected provider, sets it on the clicked
 * one, reports its provider id to the optional listener and redraws the whole list. The selection
 * lives in each model's selected flag; selectedPosition is only a cached index that binding
 * refreshes from those flags and setProviders resets. The Glide context is taken from the parent
 * when a holder is created, so it is in place before any bind.
 */
package app.ble.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanlero.hp.R;
import com.lanlero.models.providerlist.ProviderListModel;
import com.lanlero.shared.customviews.textview.ConsensusTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;


public final class ProviderListAdapter extends RecyclerView.Adapter {
    /**
     * -1 means no selected row is known. The click handler reads this index to find the row to
     * deselect.
     */
    private int selectedPosition = -1;
    private final List<ProviderListModel> providers;
    private ProviderSelectionListener selectionListener;
    /**
     * Not set by the constructor. createProviderViewHolder fills it from the parent view, and
     * RecyclerView creates a holder before binding it.
     */
    private Context context;

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindProviderViewHolder((ProviderListAdapter.ProviderViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProviderListAdapter.ProviderViewHolder holder = this.createProviderViewHolder(parent, viewType);
        return (RecyclerView.ViewHolder) holder;
    }

    public final ProviderSelectionListener getSelectionListener() {
        return this.selectionListener;
    }

    public final void setSelectionListener(ProviderSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public ProviderListAdapter.ProviderViewHolder createProviderViewHolder(ViewGroup parent, int viewType) {
        Context parentContext = parent.getContext();
        this.context = parentContext;
        Context providerContext = this.context;

        LayoutInflater inflater = LayoutInflater.from(providerContext);
        View view = inflater.inflate(R.layout.row_provider, parent, false);
        return new ProviderViewHolder(view);
    }

    public int getItemCount() {
        return this.providers.size();
    }

    /**
     * Reads the model at this position and fills the holder's name, photo and radio button from
     * it.
     */
    public void bindProviderViewHolder(ProviderListAdapter.ProviderViewHolder holder, int position) {
        ProviderListModel model = (ProviderListModel) this.providers.get(position);
        holder.getNameView().setText(model.getName());
        Boolean hasImage;
        // An image loads only for a non-null, non-empty path. Otherwise the placeholder shows.
        Glide.with(this.context).clear(holder.getPhoto());
        holder.getPhoto().setImageResource(R.mipmap.profile_avtar);
        // Only a non-null path gets past this check, so hasImage is set before it is unboxed
        // below. Example: "" gives false and the placeholder stays; "p.png" gives true and the
        // image is requested.
        if(model.getImagePath() != null) {
            String imagePath = model.getImagePath();
            if(imagePath != null) {
                hasImage = Boolean.valueOf(imagePath.length() > 0);
            } else {
                hasImage = null;
            }

            if(hasImage.booleanValue()) {
                CircleImageView photo = holder.getPhoto();
                imagePath = model.getImagePath();

                this.loadProviderImage(imagePath, photo);
            }
        }

        // selectedPosition is learned while binding. It only moves to a flagged row that actually
        // gets bound, and an unflagged row never resets it.
        if(model.isProviderSelected()) {
            this.selectedPosition = position;
        }

        // The checked state always comes from the model flag, not from the button's previous
        // state, because holders are reused.
        holder.getRadioButton().setChecked(model.isProviderSelected());
    }

    /**
     * Resets the cached index, because a position from the old list does not apply to the new one.
     * The flags inside the new models decide the selection once rows bind. A null argument makes
     * addAll throw.
     */
    public final void setProviders(List<ProviderListModel> data) {
        this.providers.clear();
        this.providers.addAll((Collection) data);
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    private final void loadProviderImage(String imagePath, CircleImageView profileImage) {
        // Skips the memory cache but keeps every variant on disk. The placeholder shows during the
        // load, and the result is cropped to a circle.
        RequestOptions requestOptions = (new RequestOptions()).placeholder(R.mipmap.profile_avtar).skipMemoryCache(true).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL);
        Context providerContext = this.context;

        Glide.with((Context)providerContext).load(imagePath).apply(requestOptions).into((ImageView)profileImage);
    }

    /**
     * Starts with an empty list and no selection listener. Clicks still change the selection; they
     * just report to no one until setSelectionListener is called.
     */
    public ProviderListAdapter() {
        super();
        this.providers = (List)(new ArrayList());
        this.selectedPosition = -1;
    }

    public final class ProviderViewHolder extends RecyclerView.ViewHolder {
        private final CircleImageView photo;
        private final ConsensusTextView nameView;
        private final RadioButton radioButton;
        private final View itemLayout;

        public final CircleImageView getPhoto() {
            return this.photo;
        }

        public final ConsensusTextView getNameView() {
            return this.nameView;
        }

        public final RadioButton getRadioButton() {
            return this.radioButton;
        }

        public ProviderViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.providerProfileImage);
            this.photo = (CircleImageView)view;
            view = itemView.findViewById(R.id.providerName);
            this.nameView = (ConsensusTextView)view;
            view = itemView.findViewById(R.id.radioButton);
            this.radioButton = (RadioButton)view;
            view = itemView.findViewById(R.id.itemProviderLayout);
            this.itemLayout = view;
            // Traced for a previous selection at 2 and a click on 5: item 2's flag is cleared and
            // item 5's flag is set. The listener then gets item 5's provider id.
            // notifyDataSetChanged rebinds the visible rows, so the radio buttons follow the flags
            // and binding moves selectedPosition to 5.
            this.itemLayout.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                public final void onClick(View it) {
                    if(ProviderViewHolder.this.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Skipped when nothing is selected yet, or when the same row is clicked again.
                    // A repeated click therefore keeps that provider selected.
                    if(ProviderListAdapter.this.selectedPosition > -1 && ProviderListAdapter.this.selectedPosition != ProviderViewHolder.this.getAdapterPosition()) {
                        ((ProviderListModel)ProviderListAdapter.this.providers.get(ProviderListAdapter.this.selectedPosition)).setProviderSelected(false);
                    }

                    ((ProviderListModel)ProviderListAdapter.this.providers.get(ProviderViewHolder.this.getAdapterPosition())).setProviderSelected(true);
                    ProviderSelectionListener listener = ProviderListAdapter.this.getSelectionListener();
                    // The listener is optional; without one, the selection still changes on
                    // screen.
                    if(listener != null) {
                        listener.onProviderSelected(((ProviderListModel)ProviderListAdapter.this.providers.get(ProviderViewHolder.this.getAdapterPosition())).getProviderID());
                    }

                    // A full refresh is used because two rows change, and selectedPosition is only
                    // updated by binding.
                    ProviderListAdapter.this.notifyDataSetChanged();
                }
            }));
        }
    }
}
