package com.beltadex.ant.ui.home;

import android.content.Intent;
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
import com.beltadex.ant.events.HasInviteCodeEvent;
import com.beltadex.ant.mms.AvatarCacheFactory;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.sticker.activity.MyPacksActivity;
import com.beltadex.ant.ui.setting.TextTranslationLanguageActivity;
import com.beltadex.ant.ui.setting.aboutme.AboutMeActivity;
import com.beltadex.ant.ui.setting.invitecode.InviteCodeActivity;
import com.beltadex.ant.ui.setting.myinformation.MyInformationActivity;
import com.beltadex.ant.ui.setting.myinformation.MyQrCodeActivity;
import com.beltadex.ant.ui.setting.settings.MessageSettingActivity;
import com.beltadex.ant.ui.setting.settings.BackstageManagementActivity;
import com.beltadex.ant.ui.setting.settings.SecuritySettingsActivity;
import com.beltadex.ant.ui.setting.syncmessage.MigrateMessageByCloudActivity;
import com.beltadex.ant.util.PreferenceUtil;
import com.beltadex.ant.util.event.EventBusUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "me" tab: the account's own avatar, name and number, refreshed each time the tab shows
 * (the profile can change from the start-up profile job), and the entries of the self-info layout:
 * the header opens the profile, the QR code the account's code, then my stickers, security and
 * privacy, notifications, the translation language, moving the chats to another device, invite
 * codes (while the server says the account has them: HasInviteCodeEvent), the back office (the
 * server answers operator accounts only) and about.
 */
public class SelfInfosFragment extends Fragment {

    private AvatarImageView avatarView;
    private TextView nameView;
    private TextView numberView;
    private View inviteCodesEntry;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_self_infos, container, false);
        avatarView = view.findViewById(R.id.self_avatar);
        nameView = view.findViewById(R.id.self_name);
        numberView = view.findViewById(R.id.self_number);
        inviteCodesEntry = view.findViewById(R.id.self_invite_codes);
        open(view, R.id.self_header, MyInformationActivity.class);
        open(view, R.id.self_qr_code, MyQrCodeActivity.class);
        open(view, R.id.self_my_stickers, MyPacksActivity.class);
        open(view, R.id.self_security, SecuritySettingsActivity.class);
        open(view, R.id.self_notifications, MessageSettingActivity.class);
        open(view, R.id.self_translation, TextTranslationLanguageActivity.class);
        open(view, R.id.self_migrate, MigrateMessageByCloudActivity.class);
        open(view, R.id.self_invite_codes, InviteCodeActivity.class);
        open(view, R.id.self_back_office, BackstageManagementActivity.class);
        open(view, R.id.self_about, AboutMeActivity.class);
        EventBusUtils.register(this);
        return view;
    }

    private void open(View view, int entryId, Class<?> screen) {
        view.findViewById(entryId).setOnClickListener(v -> startActivity(new Intent(requireContext(), screen)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHasInviteCodeEvent(HasInviteCodeEvent event) {
        inviteCodesEntry.setVisibility(event.hasInviteCode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        EventBusUtils.unregister(this);
        super.onDestroyView();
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
