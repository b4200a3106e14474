/*
 * Fragment whose layout holds four cards, each opening a different exercise activity when tapped.
 * Listeners are wired in onActivityCreated, after the view exists. Views are fetched through a
 * per-fragment map from view id to view that fills on first lookup. Instances come from the static
 * newInstance, which attaches an empty argument bundle.
 */
package app.ble.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.lanlero.features.commonfeatures.heelslideexercise.HeelSlideActivity;
import com.lanlero.features.commonfeatures.kneetochest.KneeToChestActivity;
import com.lanlero.features.commonfeatures.sittingliftexercise.SittingLiftActivity;
import com.lanlero.features.commonfeatures.sittostandexercise.SitToStandActivity;
import com.lanlero.hp.R;

import java.util.HashMap;

public final class SectionThreeFragment extends BaseFragment {
    public static final Companion Companion = new Companion();

    /**
     * Maps a view id to its view. findViewCached creates it lazily, and destruction of the view or
     * the fragment empties it, so it does not outlive the view it was filled from.
     */
    private HashMap _$_findViewCache31;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_section_three, container, false);
    }

    /**
     * By this callback onCreateView has returned, so getView() is non-null and the card lookups
     * find real views. A card id missing from the layout would make its setOnClickListener call
     * throw.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupCardClickListeners();
    }

    /**
     * Each card builds an explicit intent with the host activity as context and starts it from
     * this fragment. The log line before each start uses the logger's error level.
     */
    private void setupCardClickListeners() {
        ((CardView) this.findViewCached(R.id.cardSittingLift)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SectionThreeFragment.this.getLogger().error("SectionThreeFragment", "Move to Activity cardSittingLift");
                Intent intent = new Intent(SectionThreeFragment.this.getActivity(), SittingLiftActivity.class);
                SectionThreeFragment.this.startActivity(intent);
            }
        });
        ((CardView) this.findViewCached(R.id.cardHeelSlide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SectionThreeFragment.this.getLogger().error("SectionThreeFragment", "Move to Activity cardHeelSlide");
                Intent intent = new Intent(SectionThreeFragment.this.getActivity(), HeelSlideActivity.class);
                SectionThreeFragment.this.startActivity(intent);
            }
        });
        ((CardView) this.findViewCached(R.id.cardSitToStand)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SectionThreeFragment.this.getLogger().error("SectionThreeFragment", "Move to Activity cardSitToStand");
                Intent intent = new Intent(SectionThreeFragment.this.getActivity(), SitToStandActivity.class);
                SectionThreeFragment.this.startActivity(intent);
            }
        });
        ((CardView) this.findViewCached(R.id.cardKneeToChest)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SectionThreeFragment.this.getLogger().error("SectionThreeFragment", "Move to Activity cardKneeToChest");
                Intent intent = new Intent(SectionThreeFragment.this.getActivity(), KneeToChestActivity.class);
                SectionThreeFragment.this.startActivity(intent);
            }
        });
    }

    /**
     * The map is emptied rather than discarded, so the same map is reused if a new view is created
     * later.
     */
    public void clearViewCache() {
        if(this._$_findViewCache31 != null) {
            this._$_findViewCache31.clear();
        }
    }

    // Looks a view up by id once and caches it for later calls.
    public View findViewCached(int index) {
        // The map exists only after the first lookup.
        if(this._$_findViewCache31 == null) {
            this._$_findViewCache31 = new HashMap();
        }

        View cachedView = (View)this._$_findViewCache31.get(Integer.valueOf(index));
        if(cachedView == null) {
            View rootView = this.getView();
            // With no view there is nothing to search and nothing is cached, so a call made once
            // the view exists still performs the lookup.
            if(rootView == null) {
                return null;
            }

            View foundView = rootView.findViewById(index);
            // A null result from findViewById is stored too. get then returns null again, so the
            // next call searches once more, and only found views are actually reused.
            this._$_findViewCache31.put(Integer.valueOf(index), foundView);
            return foundView;
        } else {
            return cachedView;
        }
    }

    @Override
    public void onDestroyView() {
        // The fragment instance can outlive its view and build a new one. Without this clear,
        // cached views from the old hierarchy would be returned.
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is emptied after the base teardown runs. onDestroyView has already emptied it
        // whenever the view went away.
        this.clearViewCache();
    }

    /**
     * The private constructor keeps the static Companion field as the only instance.
     */
    // Kotlin callers reach the companion's newInstance as a static member of the class.
    public static final SectionThreeFragment newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        public final SectionThreeFragment newInstance() {
            // The bundle is empty; attaching it makes getArguments() return a non-null bundle for
            // this fragment.
            Bundle arguments = new Bundle();
            SectionThreeFragment fragment = new SectionThreeFragment();
            fragment.setArguments(arguments);
            return fragment;
        }

        private Companion() {
        }
    }
}
