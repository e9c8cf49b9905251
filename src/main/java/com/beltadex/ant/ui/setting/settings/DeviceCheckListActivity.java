/*
 * Shows the device-bound user list in a pull-to-refresh list, fetched one page at a time from the
 * account manager on a background thread. A pull-down refresh sets pageIndex to 0 and reloads,
 * which replaces bindUserList. A load-more increments pageIndex and appends the next page.
 * onCreate must create accountManager before initViews, which passes it to the adapter, and
 * initViews must run before the first load because onPostExecute uses listView and adapter.
 */
package com.beltadex.ant.ui.setting.settings;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.beltadex.ant.PassphraseRequiredActionBarActivity;
import com.beltadex.ant.R;
import com.beltadex.ant.xlistview.XListView;

import core.ant.app.ui.device.DeviceCheckAdapter;
import com.beltadex.ant.push.AccountManagerFactory;
import com.beltadex.ant.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.SystemBindDeivceUserResponse;

@Deprecated
public class DeviceCheckListActivity extends PassphraseRequiredActionBarActivity implements View.OnClickListener {
  /**
   * Passed to the adapter and used by every background page request.
   */
  public SignalServiceAccountManager accountManager;
  public DeviceCheckAdapter adapter;
  /**
   * Holds every page loaded since the last refresh, in order, and is handed to the adapter after
   * each load.
   */
  public List<SystemBindDeivceUserResponse> bindUserList;
  /**
   * Zero-based page to fetch next. The refresh and load-more listeners change it, and a failed
   * load-more steps it back.
   */
  public int pageIndex=0;
  public ImageView closeButton;
  public XListView listView;

  @Override
  public void onCreate(Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    setContentView(R.layout.activity_device_check_list);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // Created before initViews, which passes it to the adapter.
    accountManager = AccountManagerFactory.createManager(this);
    initViews();
    loadDeviceBindUsers();
  }
  @SuppressLint("StaticFieldLeak")
  public final void loadDeviceBindUsers() {
      // onPostExecute compares this captured page with pageIndex to decide whether to replace or
      // append and whether to roll back after a failure.
      final int page = pageIndex;
      new AsyncTask<Void, Void, Pair<Integer, List<SystemBindDeivceUserResponse>>>() {
          @Override
          public @Nullable Pair<Integer, List<SystemBindDeivceUserResponse>> doInBackground(Void... params) {
              try {
                  // The page size of 20 must match the size check in onPostExecute. pageIndex is
                  // read when the task is created, so callers set it before calling loadDeviceBindUsers.
                  List<SystemBindDeivceUserResponse> result=  accountManager.getDeviceBindUserList(page,20);
                  return new Pair<>(1, result);
              } catch (Exception e) {
                  // Any failure yields null, and onPostExecute then stops the indicators without
                  // touching the list.
                  LogUtil.debug("DeviceCheckListActivity", "loadDeviceBindUsers failed: " + e);
                  return null;
              }
          }

          @Override
          public void onPostExecute(@Nullable Pair<Integer, List<SystemBindDeivceUserResponse>> result) {
              if (null == result) {
                  listView.stopRefresh();
                  listView.stopLoadMore();
                  // Rolls back a failed load-more so the next one asks for the same page again.
                  // For example, if page 2 fails, pageIndex returns to 1 and the next onLoadMore
                  // fetches 2. This is skipped for page 0, or when a newer request has already
                  // changed pageIndex.
                  if (pageIndex == page && page > 0) pageIndex--;
                  return;
              }
              
              if(result.second == null)
              {
                  // A null list turns off load-more and leaves the shown list unchanged.
                  listView.setPullLoadEnable(false);
                  return;
              }
              
              // Page 0 replaces the accumulated list. Later pages append to it, creating the list
              // first if no page 0 has arrived.
              if(page ==0) {
                  bindUserList = result.second;
              }else{
                  if (bindUserList == null) bindUserList = new ArrayList<>();
                  bindUserList.addAll(result.second);
              }
              listView.stopRefresh();
              listView.stopLoadMore();
              listView.setRefreshTime(System.currentTimeMillis());
              // A short page marks the end. With a page size of 20, a page of 13 items calls
              // showNoMoreData.
              if(result.second.size()<20){
                  listView.showNoMoreData();
              }
              adapter.setDeviceList(bindUserList);
              adapter.notifyDataSetChanged();
              LogUtil.debug("DeviceCheckListActivity","onPostExecute list:"+result.second.size()+"    "+listView.getAdapter().getCount()+"  ");
          }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public final void initViews()
  {
      closeButton = findViewById(R.id.btn_back);
      closeButton.setOnClickListener(this);

      listView=findViewById(R.id.device_check_list);

      adapter=new DeviceCheckAdapter(this,accountManager);

      listView.setAdapter(adapter);
      listView.setPullRefreshEnable(true);
      listView.setPullLoadEnable(true);
      // A pull-down refresh restarts at page 0, and a pull-up load-more asks for the page after
      // the current one.
      listView.setXListViewListener(new XListView.XListViewListener() {
          @Override
          public void onRefresh() {
              pageIndex=0;
              loadDeviceBindUsers();
          }

          @Override
          public void onLoadMore() {
              pageIndex++;
              loadDeviceBindUsers();
          }
      });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();

    // The back button closes the screen, and clicks from any other view are ignored.
    if (id == R.id.btn_back) {
      finish();
      return;
    }
  }
}
