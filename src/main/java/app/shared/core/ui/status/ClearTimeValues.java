package app.shared.core.ui.status;

/**
 * When a custom status clears, in the order of the clear-time choices
 * (R.array.custom_status_clear_time_values): seconds after it is set, -1 never, -2 at a time the
 * user picks.
 */
public class ClearTimeValues {

    public static final long[] CLEAR_TIME_VALUES = { 30 * 60, 60 * 60, 4 * 60 * 60, 24 * 60 * 60, 3 * 24 * 60 * 60, -1, -2 };
}
