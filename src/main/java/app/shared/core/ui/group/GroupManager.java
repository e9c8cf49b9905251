package app.shared.core.ui.group;

public class GroupManager {
}
