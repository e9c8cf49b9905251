/*
 * Checks the official sticker store against packs published on the MessagingServer under unique
 * names, so packs from earlier runs cannot be mistaken for them. The tests reach into store
 * internals (the adapter's data, bottomStickersView) and into StickerPickerView's buttons and
 * pendingLoads. They poll with awaitTimed because listing packs, installing and loading the picker
 * finish asynchronously.
 */
package com.beltadex.ant.misc;

import static com.beltadex.ant.home.HomeFlows.*;
import static com.beltadex.ant.login.LoginFlows.*;
import static com.beltadex.ant.misc.MiscFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.sticker.activity.MyPacksActivity;
import com.beltadex.ant.sticker.activity.OfficialPacksActivity;
import com.beltadex.ant.sticker.bean.PackBean;
import com.beltadex.ant.sticker.view.CheckedImageButton;
import com.beltadex.ant.sticker.view.StickerPickerView;
import com.beltadex.ant.ui.home.AntHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.whispersystems.signalservice.internal.push.MessagingServer;

import java.util.ArrayList;
import java.util.List;

/**
 * The official sticker packs the store offers are listed, a pack's stickers open in the
 * bottom sheet, one is installed with "Add", and the chat's sticker picker then has a tab for it;
 * My stickers lists it with its number of stickers.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @After
    public void tearDown() {
        closeScreens();
    }

    @Test
    public void anOfficialPackIsInstalledAndReachesTheStickerPicker() {
        // Two packs, so one can be installed while the other is checked to stay uninstalled; 12 is
        // the sticker count the Cats row must show.
        long cats = MessagingServer.get().publishStickerPack("Cats " + unique(), 12);
        long dogs = MessagingServer.get().publishStickerPack("Dogs " + unique(), 8);
        AntHomeActivity home = logInToHome(newUser("Stella"));
        OfficialPacksActivity store = openFromHome(home, OfficialPacksActivity.class);
        RecyclerView packs = store.findViewById(R.id.rv_packs);
        // position returns -1 until the adapter holds a pack, so this waits until both are listed.
        awaitTimed("the official packs listed", () -> position(store, cats) >= 0 && position(store, dogs) >= 0);

        // Rows are recycled and rebuilt, so each check looks the row up again by pack id instead
        // of keeping the old view.
        View catsRow = itemOf(packs, position(store, cats));
        assertEquals(text(R.string.pack_amount, "12"), textOf(catsRow, R.id.tv_pack_amount));
        press(catsRow);
        awaitTimed("the pack's stickers shown", () -> store.bottomStickersView.getVisibility() == View.VISIBLE
                && store.bottomStickersView.loadingView.getVisibility() == View.GONE);
        assertTrue(store.bottomStickersView.packStickersView.titleText.getText().toString().startsWith("Cats"));
        // Back closes the bottom sheet while the store and its list stay.
        store.onBackPressed();
        catsRow = itemOf(packs, position(store, cats));
        assertEquals(text(R.string.pack_install), textOf(catsRow, R.id.tv_pack_add));
        press(catsRow.findViewById(R.id.tv_pack_add));
        // Installing finishes asynchronously; then the button reads pack_installed and is
        // disabled, while Dogs still offers pack_install.
        awaitTimed("the pack marked installed",
                () -> text(R.string.pack_installed).equals(textOf(itemOf(packs, position(store, cats)), R.id.tv_pack_add)));
        assertFalse(itemOf(packs, position(store, cats)).findViewById(R.id.tv_pack_add).isEnabled());
        assertEquals(text(R.string.pack_install), textOf(itemOf(packs, position(store, dogs)), R.id.tv_pack_add));

        // A fresh picker on the home screen loads the packs the account owns, so Cats appears and
        // Dogs does not.
        StickerPickerView picker = new StickerPickerView(home);
        picker.loadOwnerPacks();
        awaitTimed("the picker's tab for the pack", () -> packIds(picker).contains(cats));
        assertFalse(packIds(picker).contains(dogs));

        MyPacksActivity mine = openFromHome(home, MyPacksActivity.class);
        awaitTimed("My stickers lists the pack",
                () -> com.beltadex.ant.AppStart.texts(mine.getWindow().getDecorView()).contains(text(R.string.multi_amoumt, "12")));
    }

    /** The picker stays on the pack tab the user picked when its packs load again. */
    @Test
    public void thePickerKeepsThePickedPackOnReload() throws Exception {
        long cats = MessagingServer.get().publishStickerPack("Cats " + unique(), 4);
        AntHomeActivity home = logInToHome(newUser("Stella"));
        // The pack is added through the account manager directly, without the store screen.
        AccountManagerFactory.createManager(home).addStickerPack(cats);
        StickerPickerView picker = new StickerPickerView(home);
        picker.loadOwnerPacks();
        awaitTimed("the picker's tab for the pack", () -> packIds(picker).contains(cats));
        // Tab 0 is Cats, the one pack this new account owns.
        CheckedImageButton tab = picker.buttons.get(0);
        press(tab);
        assertTrue(tab.isChecked());

        picker.loadOwnerPacks();
        // The reload is done when pendingLoads is back to 0 and tab 0 is a new button object,
        // which shows the tabs were rebuilt and not kept.
        awaitTimed("the tabs made again", () -> picker.pendingLoads == 0 && picker.buttons.get(0) != tab);
        assertTrue("the pack's tab still picked", picker.buttons.get(0).isChecked());
    }

    /**
     * Linear search over the adapter's data, returning -1 when the pack is not listed yet.
     */
    private static int position(OfficialPacksActivity store, long packId) {
        List<PackBean> data = store.adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == packId) return i;
        }
        return -1;
    }

    private static String textOf(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<Long> packIds(StickerPickerView picker) {
        List<Long> ids = new ArrayList<>();
        // Locks the buttons list while copying, since the picker's loads may rebuild it at the
        // same time.
        synchronized (picker.buttons) {
            for (CheckedImageButton button : picker.buttons) {
                // Each tab carries its PackBean under the sticker_pack_bean_tag key.
                ids.add(((PackBean) button.getTag(R.id.sticker_pack_bean_tag)).getId());
            }
        }
        return ids;
    }
}
