/*
 * Fragment showing a patient's latest pain score and latest wound photo. bindPatientDetail is the
 * entry point: it parses the score text, then either shows a no-score message or delegates to
 * showPainScore. It then shows the wound photo with its date, or an error label. showPainScore
 * maps 0–10 onto a word label and a drawable in pairs. All views come from an id-to-view map that
 * fills on first lookup.
 */
package app.ble.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlero.hp.R;
import com.lanlero.models.patientspecificdetail.PatientSpecificDetail;
import com.lanlero.shared.customviews.textview.ConsensusTextView;
import com.lanlero.shared.reusable.components.GTImageView;

import java.util.HashMap;

import androidx.core.content.ContextCompat;
public final class SectionTwoFragment extends BaseFragment {
    public static final Companion Companion = new Companion();

    private int painScore = -1;
    /**
     * Maps a view id to its view. findViewCached creates it lazily on the first lookup.
     */
    private HashMap _$_findViewCache32;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section_two, container, false);
    }

    /**
     * Must run while the fragment's view exists: without one, findViewCached returns null and the
     * first setText or setVisibility call throws. The painScore argument is only stored; the
     * displayed score comes from patientDetail.
     */
    public final void bindPatientDetail(int painScore, PatientSpecificDetail patientDetail) {
        this.painScore = painScore;
        Integer latestPainScore;
        String painScoreText = patientDetail.getLatestPainScore();
        if(painScoreText != null) {
            // The text must be a plain integer: "7" becomes 7, while non-numeric text makes
            // parseInt throw NumberFormatException.
            latestPainScore = Integer.valueOf(Integer.parseInt(painScoreText));
        } else {
            latestPainScore = null;
        }

        String painDate = patientDetail.getLatestPainScoreRecordedDateTime();
        // Visibility 4 is View.INVISIBLE, which hides the image and the date label but keeps their
        // layout space. 0 in the other branch is View.VISIBLE.
        if(latestPainScore == null) {
            ConsensusTextView textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
            textView.setText(this.getString(R.string.no_pain_score_recorded));
            GTImageView imageView = (GTImageView)this.findViewCached(R.id.painScoreIV);
            imageView.setVisibility(4);
            textView = (ConsensusTextView)this.findViewCached(R.id.labelPSDateTaken);
            textView.setVisibility(4);
        } else {
            ConsensusTextView textView = (ConsensusTextView)this.findViewCached(R.id.labelPSDateTaken);
            textView.setVisibility(0);
            GTImageView imageView = (GTImageView)this.findViewCached(R.id.painScoreIV);
            imageView.setVisibility(0);
            this.showPainScore(latestPainScore.intValue(), painDate);
        }

        String woundPhoto = patientDetail.getLatestWoundPhoto();
        String woundPhotoDate = patientDetail.getLatestWoundPhotoRecordedDateTime();
        // With no photo, the date label hides and the error text shows. With a photo the two swap,
        // and the image loads through GTImageView.
        if(woundPhoto == null) {
            ConsensusTextView textView = (ConsensusTextView)this.findViewCached(R.id.labelWPDateTaken);
            textView.setVisibility(4);
            textView = (ConsensusTextView)this.findViewCached(R.id.woundPhotoError);
            textView.setVisibility(0);
        } else {
            ConsensusTextView textView = (ConsensusTextView)this.findViewCached(R.id.labelWPDateTaken);
            textView.setVisibility(0);
            textView = (ConsensusTextView)this.findViewCached(R.id.woundPhotoError);
            textView.setVisibility(4);
            ((GTImageView)this.findViewCached(R.id.woundPhoto)).loadImage(woundPhoto);
            // When the photo has no date, the date view keeps whatever text it already had.
            if(woundPhotoDate != null) {
                ConsensusTextView dateView = (ConsensusTextView)this.findViewCached(R.id.woundPhotoDateTaken);
                dateView.setText(DateFormatter.INSTANCE.formatIsoDate(woundPhotoDate));
            }
        }

    }

    /**
     * Writes the number first, then picks the label and drawable in bands of two: 0–1 no pain, 2–3
     * least, 4–5 mild, 6–7 moderate, 8–9 severe, and 10 alone excruciating. Example: 5 gives the
     * mild label and the mild_pain drawable.
     */
    private final void showPainScore(int score, String painDate) {
        ConsensusTextView textView = (ConsensusTextView)this.findViewCached(R.id.painInNumber);
        textView.setText(String.valueOf(score));
        // A score outside 0–10 matches no case, so only the number changes and the word and image
        // keep their earlier content.
        switch(score) {
            case 0:
            case 1:
                textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
                textView.setText(this.getString(R.string.label_nopain));
                ((GTImageView)this.findViewCached(R.id.painScoreIV)).setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.no_pain));
                break;
            case 2:
            case 3:
                textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
                textView.setText(this.getString(R.string.label_leastPain));
                ((GTImageView)this.findViewCached(R.id.painScoreIV)).setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.least_pain));
                break;
            case 4:
            case 5:
                textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
                textView.setText(this.getString(R.string.label_mildPain));
                ((GTImageView)this.findViewCached(R.id.painScoreIV)).setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.mild_pain));
                break;
            case 6:
            case 7:
                textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
                textView.setText(this.getString(R.string.label_moderatePain));
                ((GTImageView)this.findViewCached(R.id.painScoreIV)).setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.moderate_pain));
                break;
            case 8:
            case 9:
                textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
                textView.setText(this.getString(R.string.label_severePain));
                ((GTImageView)this.findViewCached(R.id.painScoreIV)).setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.severe_pain));
                break;
            case 10:
                textView = (ConsensusTextView)this.findViewCached(R.id.painInWord);
                textView.setText(this.getString(R.string.label_excrustiatingPain));
                ((GTImageView)this.findViewCached(R.id.painScoreIV)).setImageDrawable(ContextCompat.getDrawable(this.getActivity(), R.drawable.excruciating_pain));
        }

        // Only a present date is formatted; a null date leaves the earlier text in place.
        if(painDate != null) {
            textView = (ConsensusTextView)this.findViewCached(R.id.painScoreDateTaken);
            textView.setText(DateFormatter.INSTANCE.formatIsoDate(painDate));
        }

    }

    /**
     * The map is emptied rather than discarded, so it is reused for a later view.
     */
    public void clearViewCache() {
        if(this._$_findViewCache32 != null) {
            this._$_findViewCache32.clear();
        }

    }

    // Looks a view up by id once and caches it for later calls.
    public View findViewCached(int index) {
        if(this._$_findViewCache32 == null) {
            this._$_findViewCache32 = new HashMap();
        }

        View cachedView = (View)this._$_findViewCache32.get(Integer.valueOf(index));
        if(cachedView == null) {
            View rootView = this.getView();
            // With no view nothing is searched or cached, so a later call made once the view
            // exists still looks the view up.
            if(rootView == null) {
                return null;
            }

            View foundView = rootView.findViewById(index);
            // A null lookup result is stored as well, but it reads back as a miss, so the next
            // call searches again.
            this._$_findViewCache32.put(Integer.valueOf(index), foundView);
            return foundView;
        } else {
            return cachedView;
        }
    }

    @Override
    public void onDestroyView() {
        // Drops views of the destroyed hierarchy, so a recreated view is searched afresh instead
        // of stale views being returned.
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache lives until the fragment's view or the fragment is destroyed.
        this.clearViewCache();
    }

    // Kotlin callers reach the companion's newInstance as a static member of the class.
    public static final SectionTwoFragment newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        public final SectionTwoFragment newInstance() {
            // The bundle is empty; attaching it makes getArguments() return a non-null bundle for
            // this fragment.
            Bundle arguments = new Bundle();
            SectionTwoFragment fragment = new SectionTwoFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        private Companion() {
        }
    }
}
