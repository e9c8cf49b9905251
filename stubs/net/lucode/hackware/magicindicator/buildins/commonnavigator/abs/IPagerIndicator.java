// Stand-in for the MagicIndicator tab library (not served): a row of tab views that follows a ViewPager; called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** The line or shape drawn under the current tab; the home screen has none. */
public interface IPagerIndicator {
}
