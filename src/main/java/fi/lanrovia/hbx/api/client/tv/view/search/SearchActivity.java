/*
 * Hosts the search fragment, passing it the title and filter contexts from its intent, and reuses
 * the restored fragment after recreation.
 */
package fi.lanrovia.hbx.api.client.tv.view.search;

import android.os.Bundle;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity;

public class SearchActivity extends TVDataAccessActivity {
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTEXTS = "contexts";

    public SearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Only the title and contexts extras are forwarded; the fragment reads both in its
        // onCreate.
        Bundle intentBundle = new Bundle();
        intentBundle.putString(KEY_TITLE, getIntent().getStringExtra(KEY_TITLE));
        intentBundle.putSerializable(KEY_CONTEXTS, getIntent().getSerializableExtra(KEY_CONTEXTS));

        searchFragment = new SearchFragment();
        searchFragment.setArguments(intentBundle);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.search_fragment_container, searchFragment).commit();
        } else {
            searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment_container);
        }
    }

    @Override
    public void initData() {
        // Do nothing.
    }

    /**
     * When the current search already shows results, the search key starts a new search by
     * relaunching this activity with its own intent; otherwise it starts voice recognition in the
     * fragment. Returning true consumes the request.
     */
    @Override
    public boolean onSearchRequested() {
        if (searchFragment.hasResults()) {
            // new search
            startActivity(getIntent());
        } else {
            searchFragment.startRecognition();
        }

        return true;
    }
}
