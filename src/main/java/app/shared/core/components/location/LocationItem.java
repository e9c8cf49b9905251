package app.shared.core.components.location;

public class LocationItem {
}
