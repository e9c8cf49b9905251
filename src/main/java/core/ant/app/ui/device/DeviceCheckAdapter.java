package core.ant.app.ui.device;

public class DeviceCheckAdapter {
}
