/*
 * Hosts a single SubscriptionFragment and starts its data load as soon as the activity is created.
 * The home button closes the activity.
 */
package fi.lanrovia.hbx.api.client.ui;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;

import fi.lanrovia.hbx.api.client.R;
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity;

public class SubscriptionActivity extends DataAccessActivity {

    public SubscriptionFragment subscriptionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscriptions);

        // A new fragment is added only when none was restored after a configuration
        // change.
        subscriptionFragment = (SubscriptionFragment) getSupportFragmentManager()
                .findFragmentById(R.id.subscriptions_fragment_container);
        if (subscriptionFragment == null) {
            subscriptionFragment = SubscriptionFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.subscriptions_fragment_container, subscriptionFragment)
                    .commitAllowingStateLoss();
        }
        // Runs the add at once, so the fragment is attached before initData calls init, which
        // needs getActivity and the string resources.
        getSupportFragmentManager().executePendingTransactions();

        initData();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    /**
     * The load is delegated to the fragment, so it runs on every onCreate, including after a
     * configuration change.
     */
    @Override
    public void initData() {
        subscriptionFragment.init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
