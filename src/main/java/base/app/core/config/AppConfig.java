package base.app.core.config;

public class AppConfig {
}
