package app.ant.core.permissions;

public class PermissionHelper {
}
