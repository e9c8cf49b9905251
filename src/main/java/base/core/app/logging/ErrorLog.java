package base.core.app.logging;

public class ErrorLog {
}
