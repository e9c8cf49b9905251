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

// Stand-in for the messaging server's client library (signal-service-java): the ways others may add the account as a friend.
package org.whispersystems.signalservice.internal.push;

/**
 * The ways others may add the account as a friend, one bit each: by account id, user name, group
 * chat, business card, QR code, address book. 127 opens every way, 0 closes them all.
 */
public class FriendAddSetting {

    private static final int ANT_ID        = 1;
    private static final int USERNAME      = 2;
    private static final int GROUP_CHAT    = 4;
    private static final int BUSINESS_CARD = 8;
    private static final int QR_CODE       = 16;
    private static final int ADDRESS_BOOK  = 32;
    private static final int ALL           = 127;

    private int setting;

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
    public boolean checkAllOpen()      { return setting == ALL; }
    public boolean checkAllClose()     { return (setting & (ANT_ID | USERNAME | GROUP_CHAT | BUSINESS_CARD | QR_CODE | ADDRESS_BOOK)) == 0; }
    public boolean checkAntId()        { return (setting & ANT_ID) != 0; }
    public boolean checkUsername()     { return (setting & USERNAME) != 0; }
    public boolean checkGroupChat()    { return (setting & GROUP_CHAT) != 0; }
    public boolean checkBusinessCard() { return (setting & BUSINESS_CARD) != 0; }
    public boolean checkQrCode()       { return (setting & QR_CODE) != 0; }
    public boolean checkAddressBook()  { return (setting & ADDRESS_BOOK) != 0; }

    public void openAntId()          { setting |= ANT_ID; }
    public void closeAntId()         { setting &= ~ANT_ID; }
    public void openUsername()       { setting |= USERNAME; }
    public void closeUsername()      { setting &= ~USERNAME; }
    public void openGroupChar()      { setting |= GROUP_CHAT; }
    public void closeGroupChar()     { setting &= ~GROUP_CHAT; }
    public void openBusinessCard()   { setting |= BUSINESS_CARD; }
    public void closeBusinessCard()  { setting &= ~BUSINESS_CARD; }
    public void openQrCode()         { setting |= QR_CODE; }
    public void closeQrCode()        { setting &= ~QR_CODE; }
    public void openAddressBook()    { setting |= ADDRESS_BOOK; }
    public void closeAddressBook()   { setting &= ~ADDRESS_BOOK; }
}
