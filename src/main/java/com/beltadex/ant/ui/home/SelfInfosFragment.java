package com.beltadex.ant.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.beltadex.ant.R;
import com.beltadex.ant.components.AvatarImageView;
import com.beltadex.ant.database.Address;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.PreferenceUtil;

/**
 * The "me" tab: the account's own avatar, name and number, refreshed each time the tab shows
 * (the profile can change from the start-up profile job).
 */
public class SelfInfosFragment extends Fragment {

    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView numberView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_infos, container, false);
        avatarView = view.findViewById(R.id.self_avatar);
        nameView = view.findViewById(R.id.self_name);
        numberView = view.findViewById(R.id.self_number);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        String number = PreferenceUtil.getLocalNumber(requireContext());
        if (number == null || number.isEmpty()) {
            return;
        }
        Recipient self = Recipient.from(requireContext(), Address.fromSerialized(number), true);
        avatarView.setAvatar(AvatarCacheFactory.with(requireContext()), self, false);
        nameView.setText(self.getName());
        numberView.setText(getString(R.string.self_info_number, number));
    }
}
