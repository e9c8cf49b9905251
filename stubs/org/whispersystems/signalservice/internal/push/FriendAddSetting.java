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

    /** Opens every way (127). */
    public void openAll()            { setting = ALL; }
}
