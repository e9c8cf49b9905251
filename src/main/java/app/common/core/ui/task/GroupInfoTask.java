package app.common.core.ui.task;

public class GroupInfoTask {
}
