package lib.app.common;

public class CommonLog {
}
