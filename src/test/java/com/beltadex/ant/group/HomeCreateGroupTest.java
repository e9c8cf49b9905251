package com.beltadex.ant.group;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.group.CreateGroupActivity;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * J29 (create group): the home screen's top-right menu, "create group" and the kind of group,
 * opens the group-creation screen with no members chosen yet.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCreateGroupTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void menuOpensGroupCreation() {
        AntHomeActivity home = logInToHome(newUser("Alice"));
        tap(home, R.id.me_title_bar_lay);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.add_group_chat));
        pickInDialog(text(R.string.group_type_normal));

        CreateGroupActivity create = next(CreateGroupActivity.class);
        assertEquals(0, ((ListView) create.findViewById(R.id.member_list_view)).getCount());
        assertFalse(create.findViewById(R.id.confirm_button).isEnabled());
    }
}
