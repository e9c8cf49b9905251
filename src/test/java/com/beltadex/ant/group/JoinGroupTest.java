package com.beltadex.ant.group;

import static com.beltadex.ant.group.GroupFlows.*;
import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An invite link (…/g/join/&lt;hash&gt;) the app was opened with is taken up when the user
 * comes back to the home screen: the server adds the user to the group the hash names, the app keeps the group and
 * opens its chat. A link without a hash, or with a hash no group has, is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinGroupTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void inviteLinkJoinsTheGroupAndOpensItsChat() {
        User olga = newUser("Olga");
        User mia  = newUser("Mia");
        User ned  = newUser("Ned");
        String group = groupOf(olga, "Hikers", ned);
        AntHomeActivity home = logInToHome(mia);

        PreferenceUtil.setInviteLink(app(), inviteLink(group));
        comeBackTo(home);

        awaitTimed("the group's chat open", () -> conversation(home) != null && conversation(home).getThreadId() > 0);
        assertTrue("the server added Mia", onServer(group).getMembers().contains(mia.number));
        assertTrue("the app keeps the group with Mia in it", appHasMember(group, mia));
        assertTrue("and its other members", appHasMember(group, olga) && appHasMember(group, ned));
        assertEquals(null, PreferenceUtil.getInviteLink(app()));
    }

    @Test
    public void linkWithoutHashOrWithUnknownHashIsRefused() {
        User mia = newUser("Mia");
        AntHomeActivity home = logInToHome(mia);
        PreferenceUtil.setInviteLink(app(), JOIN_LINK);
        comeBackTo(home);
        assertToast(R.string.scan_qr_code_later);

        User olga = newUser("Olga");
        String group = groupOf(olga, "Hikers");
        PreferenceUtil.setInviteLink(app(), JOIN_LINK + "0123456789ab");
        comeBackTo(home);
        assertToast(R.string.join_group_link_invalid);
        assertFalse(onServer(group).getMembers().contains(mia.number));
    }
}
