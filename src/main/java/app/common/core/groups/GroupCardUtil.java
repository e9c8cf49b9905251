package app.common.core.groups;

public class GroupCardUtil {
}
