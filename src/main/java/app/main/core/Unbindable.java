package app.main.core;

public interface Unbindable {
}
