/*
 * Shows the current-and-next programme guide in a fragment and animates it in each time the
 * activity resumes. onCreate picks the fragment from the mode extra, passes it all intent extras
 * and adds it hidden. onResume shows it with a slide-in from below and slides the title in from
 * above, and onPause hides both again, so the guide is hidden whenever the activity is paused.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity;

public class EpgActivity extends TVDataAccessActivity {
    /**
     * CURRENT_NEXT is the only mode, and it is also used when the intent carries none.
     */
    public enum Mode { CURRENT_NEXT }

    public static final String MODE = "mode";

    public Fragment currentNextFragment;
    public View titleView;
    public View containerView;
    public Animation slideInBelowAnimation;
    public Animation slideInAboveAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);

        titleView = findViewById(R.id.epg_title);
        titleView.setVisibility(View.INVISIBLE);

        containerView = findViewById(R.id.epg_container);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Mode mode = Mode.CURRENT_NEXT;
        // A missing extra, or one that is not a Mode, leaves the default in place.
        Object m = getIntent().getSerializableExtra(MODE);
        if (m != null && m instanceof Mode) {
            mode = (Mode) m;
        }

        // Copies all intent extras to the fragment; an intent without extras yields an empty
        // bundle, since Bundle's copy constructor needs a non-null bundle.
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();

        switch (mode) {
            case CURRENT_NEXT:
                currentNextFragment = new CurrentNextEpgFragment();
                break;
            default:
                throw new IllegalArgumentException("Unsupported mode.");
        }

        currentNextFragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On first creation the fragment is added hidden, so it only appears through onResume.
        // After recreation the fragment manager has already restored one, so the freshly built
        // instance is dropped in favour of the restored one.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.epg_container, currentNextFragment)
                    .hide(currentNextFragment)
                    .commit();
        } else {
            currentNextFragment = fragmentManager.findFragmentById(R.id.epg_container);
        }

        slideInBelowAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_below);
        // Both slides run for 500 ms, overriding whatever duration the animation resource sets.
        slideInBelowAnimation.setDuration(500);

        slideInAboveAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_above);
        slideInAboveAnimation.setDuration(500);
    }

    @Override
    public void initData() {
        // Do nothing.
    }

    @Override
    public void onPause() {
        titleView.setVisibility(View.INVISIBLE);
        getSupportFragmentManager().beginTransaction().hide(currentNextFragment).commit();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportFragmentManager().beginTransaction().show(currentNextFragment).commit();

        containerView.startAnimation(slideInBelowAnimation);
        titleView.setVisibility(View.VISIBLE);
        titleView.startAnimation(slideInAboveAnimation);
    }
}
