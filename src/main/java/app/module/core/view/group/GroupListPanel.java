package app.module.core.view.group;

public class GroupListPanel {
}
