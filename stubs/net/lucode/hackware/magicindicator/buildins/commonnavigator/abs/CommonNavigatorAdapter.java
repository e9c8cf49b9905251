// Stand-in for the MagicIndicator tab library (not served): declared for the code that names it; members come with their callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public class CommonNavigatorAdapter {
}
