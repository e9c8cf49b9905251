package lib.app.main.ui.task;

public class PermissionRequest {
}
