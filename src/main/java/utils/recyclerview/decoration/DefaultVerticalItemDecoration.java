package utils.recyclerview.decoration;

public class DefaultVerticalItemDecoration {
}
