package net.lucode.hackware.magicindicator;

public class MagicIndicator {
}
