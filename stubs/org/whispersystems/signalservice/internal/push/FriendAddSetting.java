// Stand-in for the messaging server's bean of how others may add the user as a friend.
package org.whispersystems.signalservice.internal.push;

/**
 * The ways others may add the user as a friend, one bit each: 1 all open, 2 by Ant ID, 4 by
 * username, 8 from a group chat, 16 by business card, 32 by QR code, 64 from the address book.
 * 127 opens every way, 0 closes them all.
 */
public class FriendAddSetting {

    private static final int ALL_OPEN      = 1;
    private static final int ANT_ID        = 2;
    private static final int USERNAME      = 4;
    private static final int GROUP_CHAT    = 8;
    private static final int BUSINESS_CARD = 16;
    private static final int QR_CODE       = 32;
    private static final int ADDRESS_BOOK  = 64;

    private int setting;

    public FriendAddSetting() {
    }

    public FriendAddSetting(int setting) {
        this.setting = setting;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }

    private boolean has(int bit) {
        return (setting & bit) != 0;
    }

    private void open(int bit) {
        setting |= bit;
    }

    private void close(int bit) {
        setting &= ~bit;
        setting &= ~ALL_OPEN;
    }

    public boolean checkAllOpen()     { return has(ALL_OPEN); }
    public boolean checkAllClose()    { return (setting & ~ALL_OPEN) == 0; }
    public boolean checkAntId()       { return has(ANT_ID); }
    public boolean checkUsername()    { return has(USERNAME); }
    public boolean checkGroupChat()   { return has(GROUP_CHAT); }
    public boolean checkBusinessCard(){ return has(BUSINESS_CARD); }
    public boolean checkQrCode()      { return has(QR_CODE); }
    public boolean checkAddressBook() { return has(ADDRESS_BOOK); }

    public void openAll()             { open(ALL_OPEN); }
    public void openAntId()           { open(ANT_ID); }
    public void openUsername()        { open(USERNAME); }
    public void openGroupChar()       { open(GROUP_CHAT); }
    public void openBusinessCard()    { open(BUSINESS_CARD); }
    public void openQrCode()          { open(QR_CODE); }
    public void openAddressBook()     { open(ADDRESS_BOOK); }

    public void closeAntId()          { close(ANT_ID); }
    public void closeUsername()       { close(USERNAME); }
    public void closeGroupChar()      { close(GROUP_CHAT); }
    public void closeBusinessCard()   { close(BUSINESS_CARD); }
    public void closeQrCode()         { close(QR_CODE); }
    public void closeAddressBook()    { close(ADDRESS_BOOK); }

    @Override
    public String toString() {
        return String.valueOf(setting);
    }
}
