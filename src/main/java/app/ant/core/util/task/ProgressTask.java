package app.ant.core.util.task;

public class ProgressTask<T, U, V> {
}
