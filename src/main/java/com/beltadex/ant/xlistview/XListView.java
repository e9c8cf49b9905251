package com.beltadex.ant.xlistview;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltadex.ant.R;

/**
 * A list with a refresh row above its items and a "load more" row below them. Tapping the refresh
 * row asks the listener to refresh; tapping "load more" asks for the next
 * page, until the list is told there is no more data.
 */
public class XListView extends ListView {

    private final TextView header;
    private final TextView footer;

    private XListViewListener listener;
    private boolean refreshEnabled;
    private boolean loadEnabled;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setPadding(padding, padding, padding, padding);
        header.setText(R.string.admin_device_list_refresh);
        header.setOnClickListener(v -> refresh());
        footer = new TextView(context);
        footer.setPadding(padding, padding, padding, padding);
        footer.setText(R.string.admin_device_list_more);
        footer.setOnClickListener(v -> loadMore());
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        header.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        footer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loading = false;
    }

    /** Shows when the list was last refreshed. */
    public void setRefreshTime(long time) {
        header.setText(getContext().getString(R.string.admin_device_list_refresh) + " · "
                       + DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_TIME));
    }

    /** The last page was loaded: "load more" asks for nothing until the next refresh. */
    public void showNoMoreData() {
        noMoreData = true;
        footer.setText(R.string.admin_device_list_no_more);
    }

    private void refresh() {
        if (!refreshEnabled || refreshing || listener == null) return;
        refreshing = true;
        noMoreData = false;
        footer.setText(R.string.admin_device_list_more);
        listener.onRefresh();
    }

    private void loadMore() {
        if (!loadEnabled || loading || noMoreData || refreshing || listener == null) return;
        loading = true;
        listener.onLoadMore();
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
