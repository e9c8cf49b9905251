// Stand-in for the MagicIndicator tab library (not served): a row of tab views that follows a ViewPager; called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A tab title view; told when its page becomes or stops being the current one. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
