package imageeditor.model;

public class ControlPoint {
}
