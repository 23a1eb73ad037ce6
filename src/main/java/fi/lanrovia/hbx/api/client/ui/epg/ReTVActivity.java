/*
 * Catchup activity that sets mode 2 after the parent onCreate has run.
 */
package fi.lanrovia.hbx.api.client.ui.epg;

import android.os.Bundle;

public class ReTVActivity extends CatchupActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMMode(2);
    }
}
