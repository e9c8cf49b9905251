package imagerender.model;

public class MatrixAnimation {
}
