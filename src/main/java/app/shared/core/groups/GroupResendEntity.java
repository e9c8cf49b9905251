package app.shared.core.groups;

public class GroupResendEntity {
}
