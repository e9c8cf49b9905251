package app.main.core.logging;

public class ExceptionLogger {
}
