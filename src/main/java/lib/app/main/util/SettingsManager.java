package lib.app.main.util;

public class SettingsManager {
}
