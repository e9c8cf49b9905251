package imagerender.model;

public class EditorFlags {
}
