package ui.kit.base.res.layout;

public class InflaterProvider {
}
