package lib.app.main.ui.state;

/**
 * The call in progress on this device, if any. There is one while a call runs; release ends it.
 */
public class CallController {

    private static CallController instance;

    public static synchronized boolean hasInstance() {
        return instance != null;
    }

    public static synchronized CallController getInstance() {
        if (instance == null) {
            instance = new CallController();
        }
        return instance;
    }

    /** Lets go of the call (e.g. on logout). */
    public void release() {
        synchronized (CallController.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
