package app.shared.core.ui.status;

public class ClearTimeValues {
}
