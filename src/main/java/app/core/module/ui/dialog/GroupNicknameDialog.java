package app.core.module.ui.dialog;

public class GroupNicknameDialog {
}
