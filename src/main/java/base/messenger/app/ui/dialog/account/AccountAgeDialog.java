package base.messenger.app.ui.dialog.account;

public class AccountAgeDialog {
}
