package com.beltadex.ant.chat.clouddisk;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;

/**
 * The user's cloud disk. A screen that opens it to finish some work there (e.g. a share to the
 * cloud disk) leaves that work in pendingAction; it is carried out once, when this screen shows.
 */
public class MyCloudDiskActivity extends PassphraseRequiredActionBarActivity {

    public static Runnable pendingAction;

    @Override
    protected void onResume() {
        super.onResume();
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) {
            action.run();
        }
    }
}
