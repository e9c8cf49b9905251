package app.common.core.ui.group.members;

public class MemberComparator {
}
