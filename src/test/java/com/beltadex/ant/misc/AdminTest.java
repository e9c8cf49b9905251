/*
 * Each test builds its accounts directly on the in-process MessagingServer, makes the acting user
 * an operator when needed, logs in through HomeFlows and opens the back-office screens from the
 * home. Answers from the server are awaited by polling a view's visibility or text, while refusals
 * are checked through toasts. textOf reads a TextView's text. numbers collects the number of each
 * bound-user row of an XListView. footer builds the list's last adapter view, so the test can
 * press it to ask for the next page.
 */
package com.beltadex.ant.misc;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.misc.MiscFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.home.AntHomeActivity;
import com.beltadex.ant.ui.setting.settings.AccountManegementActivity;
import com.beltadex.ant.ui.setting.settings.BackstageManagementActivity;
import com.beltadex.ant.ui.setting.settings.CreateAccountActivity;
import com.beltadex.ant.ui.setting.settings.DeviceCheckListActivity;
import com.beltadex.ant.xlistview.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;
import org.whispersystems.signalservice.internal.push.SystemBindDeivceUserResponse;

import java.util.ArrayList;
import java.util.List;

import common.app.core.util.PasswordEncoder;

/**
 * The admin back office against the server's accounts: an operator creates an account
 * for a number, looks one up, edits its invite-code counts and removes its device binding,
 * and pages through the device-bound users. A user who is not an operator gets nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void operatorCreatesAnAccount() {
        User admin = newUser("Olga");
        // The operator flag is set on the server before login, so the session logInToHome starts
        // already belongs to an operator.
        MessagingServer.get().setAdmin(admin.number);
        AntHomeActivity home = logInToHome(admin);
        BackstageManagementActivity menu = openFromHome(home, BackstageManagementActivity.class);

        tap(menu, R.id.account_create_layout);
        CreateAccountActivity create = next(CreateAccountActivity.class);
        // Create with an empty number field is refused with the input-phone toast.
        tap(create, R.id.create_btn);
        assertToast(R.string.fragment_register_input_phone);
        String digits = newPhone();
        type(create, R.id.account_number, digits);
        tap(create, R.id.create_btn);
        await("the account created", () -> create.findViewById(R.id.verification_code_layout).getVisibility() == View.VISIBLE);
        // The account is keyed on the typed digits after "+666", and the screen shows the same
        // code the server issued for that number.
        assertEquals(MessagingServer.latestCode("+666" + digits), textOf(create, R.id.verification_code));
        assertTrue(textOf(create, R.id.created_number).length() > 0);

        // Creating the same number a second time fails, because the server already holds that
        // account.
        type(create, R.id.account_number, digits);
        tap(create, R.id.create_btn);
        assertToast(R.string.create_account_failure);
    }

    @Test
    public void operatorEditsInviteCountsAndRemovesTheDeviceBinding() {
        User admin = newUser("Oscar");
        MessagingServer.get().setAdmin(admin.number);
        String digits = newPhone();
        MessagingServer.get().registerAccount(null, "+666" + digits, PasswordEncoder.encode(PASSWORD), "Bea's phone");
        AntHomeActivity home = logInToHome(admin);
        BackstageManagementActivity menu = openFromHome(home, BackstageManagementActivity.class);
        tap(menu, R.id.account_management_layout);
        AccountManegementActivity manage = next(AccountManegementActivity.class);

        type(manage, R.id.account_number, digits);
        tap(manage, R.id.query_btn);
        await("the account shown", () -> manage.findViewById(R.id.info_layout).getVisibility() == View.VISIBLE);
        // A newly registered account reports five invite codes allowed and none used.
        assertEquals("5", textOf(manage, R.id.invite_generate_count));
        assertEquals("0", textOf(manage, R.id.invite_used_count));
        assertEquals(View.VISIBLE, manage.findViewById(R.id.delete_device_bind).getVisibility());

        tap(manage, R.id.invite_code_generate);
        // The new allowed count is awaited on screen, since the value only shows once the server
        // has answered.
        answerDialog(R.id.phone_number, "8");
        await("the new limit shown", () -> "8".equals(textOf(manage, R.id.invite_generate_count)));
        tap(manage, R.id.invite_code_use);
        // With 8 allowed, a used count of 9 is over the limit and refused, a non-numeric "x" is
        // refused as illegal, and 3 fits under 8 and shows once saved.
        answerDialog(R.id.phone_number, "9");
        assertToast(R.string.input_code_limit_reached_reponse);
        tap(manage, R.id.invite_code_use);
        answerDialog(R.id.phone_number, "x");
        assertToast(R.string.number_illegal_tip);
        tap(manage, R.id.invite_code_use);
        answerDialog(R.id.phone_number, "3");
        await("the used count shown", () -> "3".equals(textOf(manage, R.id.invite_used_count)));

        tap(manage, R.id.delete_device_bind);
        // The unbind confirmation takes nothing typed, hence a zero field id and null text.
        answerDialog(0, null);
        assertToast(R.string.unbind_success);
        await("the binding gone", () -> manage.findViewById(R.id.delete_device_bind).getVisibility() == View.GONE);
    }

    @Test
    public void deviceBoundUsersArePaged() {
        User admin = newUser("Otto");
        MessagingServer.get().setAdmin(admin.number);
        List<String> bound = new ArrayList<>();
        // 21 accounts, one more than the first page of 20, so at least one further page is needed;
        // the list may also hold other bound users, so the loop pages until all 21 are present
        // instead of a fixed number of times.
        for (int i = 0; i < 21; i++) {
            bound.add(MessagingServer.get().registerAccount(null, "+666" + newPhone(), PasswordEncoder.encode(PASSWORD), "phone " + i));
        }
        AntHomeActivity home = logInToHome(admin);
        BackstageManagementActivity menu = openFromHome(home, BackstageManagementActivity.class);
        tap(menu, R.id.system_setting);
        DeviceCheckListActivity list = next(DeviceCheckListActivity.class);
        XListView rows = list.findViewById(R.id.device_check_list);
        await("the first page", () -> numbers(rows).size() == 20);

        int pages = 1;
        while (!numbers(rows).containsAll(bound)) {
            int before = numbers(rows).size();
            // Each press must make the row count grow before the wait ends, so a page that adds
            // nothing times out instead of looping forever.
            press(footer(rows));
            await("the next page", () -> numbers(rows).size() > before);
            pages++;
        }
        assertTrue(pages >= 2);
        // No number may show up on two pages: the row count must equal the count of distinct
        // numbers.
        assertEquals(numbers(rows).size(), numbers(rows).stream().distinct().count());
    }

    @Test
    public void aUserWhoIsNoOperatorGetsNothing() {
        // This user is never made an operator, so the lookup fails with the fail toast and the
        // account info stays hidden.
        User user = newUser("Nina");
        String digits = newPhone();
        MessagingServer.get().registerAccount(null, "+666" + digits, PasswordEncoder.encode(PASSWORD), "Ned's phone");
        AntHomeActivity home = logInToHome(user);
        // Opened straight from the home instead of through the back-office menu, which the
        // operator tests use.
        AccountManegementActivity manage = openFromHome(home, AccountManegementActivity.class);
        type(manage, R.id.account_number, digits);
        tap(manage, R.id.query_btn);
        assertToast(R.string.fail);
        assertEquals(View.GONE, manage.findViewById(R.id.info_layout).getVisibility());
    }

    private static String textOf(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static List<String> numbers(XListView rows) {
        List<String> numbers = new ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        // Only SystemBindDeivceUserResponse items are kept, so any other entries the adapter
        // reports, such as a footer, are left out.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof SystemBindDeivceUserResponse) numbers.add(((SystemBindDeivceUserResponse) item).getNumber());
        }
        return numbers;
    }

    private static View footer(XListView rows) {
        // Builds a new view for the adapter's last position with no view to reuse; the test treats
        // that last item as the load-more footer.
        return rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
    }
}
