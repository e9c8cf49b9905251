package lib.app.common;

/**
 * Hands server error codes that concern the whole app (e.g. 889, the account was deleted) to the
 * one callback the home screen sets.
 */
public class ErrorHandler {

    public interface Callback {
        void onError(int errorCode);
    }

    private static volatile Callback callback;

    public static void setCallback(Callback callback) {
        ErrorHandler.callback = callback;
    }
}
