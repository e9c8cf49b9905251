/*
 * Opens chat audio in place: the tapped record goes to a player fragment that replaces whatever
 * the screen's frame container holds, so no activity result comes back to reload this tab.
 */
package app.ant.core.ui.attach;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.beltadex.ant.R;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.ui.chatfile.MediaPlayFragment;

/** The chat's audio; a tap plays it in the player above the tabs. */
public class AudioAttachTab extends AttachTab {

    public AudioAttachTab(AttachTabListener listener) {
        super(listener, MediaDatabase.KIND_AUDIO);
    }

    @Override
    protected void open(MediaDatabase.MediaRecord record) {
        MediaPlayFragment player = new MediaPlayFragment();
        Bundle arguments = new Bundle();
        // Passes the whole record as a parcelable rather than its uri or type alone.
        arguments.putParcelable("bundle_slide", record);
        player.setArguments(arguments);
        ((FragmentActivity) listener.getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, player)
                .commitAllowingStateLoss();
    }
}
