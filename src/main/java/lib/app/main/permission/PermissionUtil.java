package lib.app.main.permission;

public class PermissionUtil {
}
