package support;

public class ActivityHelper {
}
