/*
 * Lists the messages of one conversation that contain web links, then fills in each link's page
 * title. onCreateView builds the list and calls loadLinks, which reads and filters the messages on
 * an IO thread and passes the result to refreshLinks on the main thread. refreshLinks copies the
 * records into the shared links list, shows either the list or the empty view, and starts
 * fetchTitles. fetchTitles downloads each page in the background, stores its title on the record
 * and hands the same list to the adapter again. updateEmptyState tells mediaListener whether
 * anything is shown.
 */
package com.beltadex.ant.ui.chatfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.legacy.preference.R;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chatfile.adapter.ChatLinksAdapter;
import com.beltadex.ant.util.StickyHeaderDecoration;
import com.beltadex.ant.util.UrlUtils;

import com.beltadex.ant.database.DatabaseFactory;
import app.shared.core.database.MessageDatabase;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.dialog.ProgressDialogUtil;
import com.beltadex.ant.log.LogUtil;
import com.beltadex.ant.util.ViewUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

@Deprecated
public class ChatLinksOverviewFragment extends BaseMediaFragment
{
  private ChatLinksAdapter       adapter;
  private Locale                 locale;
  private String                 address;
  private Context activity;

  private LinearLayoutManager    layoutManager;

  private View                   emptyView;
  private StickyHeaderDecoration headerDecoration;

  private List<MessageRecord>              links;

  @Override
  public void onCreate(@Nullable Bundle bundle) {
    super.onCreate(bundle);
    if (getArguments() != null) {
      address = getArguments().getString("address");
      locale = (Locale) getArguments().getSerializable("locale_extra");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(com.beltadex.ant.R.layout.base_overview_fragment, container, false);
    activity = getActivity();

    links = new ArrayList<>();

    adapter = new ChatLinksAdapter(getContext(), locale, mediaListener);

    final RecyclerView recyclerView = ViewUtil.findById(view, R.id.recycler_view);
    layoutManager               = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);

    layoutManager.setStackFromEnd(true);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(headerDecoration = new StickyHeaderDecoration(adapter, false, true));

    emptyView = ViewUtil.findById(view, com.beltadex.ant.R.id.empty_view);
    recyclerView.setAdapter(adapter);
    loadLinks();
    return view;
  }

  @SuppressLint("CheckResult")
  private void loadLinks()
  {
    Flowable<List<MessageRecord>> flowable = Flowable.create(new FlowableOnSubscribe<List<MessageRecord>>() {
      @Override
      public void subscribe(FlowableEmitter<List<MessageRecord>> flowableEmitter) throws Exception
      {
        // Resolves the thread from the address string, reads every message of that thread into
        // memory, and closes the reader once getRecords has returned.
        long threadId = DatabaseFactory.getThreadDatabase(activity).getThreadIdFor(Recipient.from(activity, Address.parse(address), true));
        Cursor cursor = DatabaseFactory.getMessageDatabase(activity).getConversation(threadId);
        MessageDatabase.Reader reader = DatabaseFactory.getMessageDatabase(activity).readerFor(cursor);
        List<MessageRecord> synchronizedList = reader.getRecords();
        reader.close();
        List<MessageRecord> list = new ArrayList<>();
        for (MessageRecord messageRecord : synchronizedList)
        {
          String body = messageRecord.getBody();
          if(messageRecord.isExcluded()) continue;
          if(TextUtils.isEmpty(body)) continue;
          // Linkify returns whether it found any web URL in the display body; the ip pattern below
          // is checked against the plain body instead.
          boolean hasLinks = Linkify.addLinks(messageRecord.getDisplayBody(),Linkify.WEB_URLS);
          // Messages that only carry an "ip:" address are not treated as links
          if(hasLinks && (!body.toLowerCase().matches("[\\s\\S]*ip[: |：]\\d+\\.\\d+\\.\\d+\\.\\d+[\\s\\S]*")))
          {
            list.add(messageRecord);
          }
        }
        flowableEmitter.onNext(list);
        flowableEmitter.onComplete();
      }
    }, BackpressureStrategy.LATEST);

    // The database work runs on the IO scheduler and refreshLinks runs on the main thread. An
    // error goes to the empty handler, so refreshLinks is not called and links keeps its earlier
    // contents.
    flowable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(messageRecords -> {
              refreshLinks(messageRecords);
            }, throwable -> {
            });

  }

  private void refreshLinks(List<MessageRecord> list) throws Exception
  {
    links.clear();
    links.addAll(list);
    if(links.size() > 0)
    {
      // The adapter gets the list here only when it is non-empty. When it is empty, fetchTitles
      // still runs, finds nothing to fetch and passes the empty list to the adapter in
      // onPostExecute.
      adapter.setLinks(links);
      layoutManager.scrollToPosition(0);
      emptyView.setVisibility(View.GONE);
    }
    else
    {
      emptyView.setVisibility(View.VISIBLE);
    }
    updateEmptyState();
    fetchTitles();
  }

  /**
   * 获取链接标题
   */
  @SuppressLint("StaticFieldLeak")
  private void fetchTitles()
  {

    // Runs on the shared thread pool rather than the serial executor, so it does not queue behind
    // other AsyncTasks.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... params)
      {
        for (int i=0; i<links.size(); i++)
        {
          MessageRecord messageRecord = links.get(i);
          try {
            // The URL is built from the message body through UrlUtils, and Jsoup fetches the page
            // with a 5000 ms timeout. If one record fails to parse or load, the error is printed,
            // that record's linkTitle stays unset and the loop moves on.
            URL    targetUrl   = new URL(new UrlUtils(messageRecord.getBody()).toString());
            Document document = Jsoup.parse(targetUrl, 5000);
            Element  head       = document.W0();
            String title = head.r0("title").text();
            messageRecord.linkTitle = title;

            LogUtil.e("testlinks",  "loop msg->"  + messageRecord.getId() + " - " + messageRecord.getBody() + " - " + title + " - " + document.A() + " - " + document.a1());
          } catch (IOException | UrlUtils.ParseException e) {
            e.printStackTrace();
          }
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Hands the list to the adapter again so the rows can show the titles now set on the
        // records.
        ProgressDialogUtil.dismiss();
        adapter.setLinks(links);
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }


  @Override
  public void onUserVisible() {
    super.onUserVisible();
    updateEmptyState();
  }

  /**
   * Does nothing while the fragment is not visible or before the adapter and listener exist;
   * otherwise it passes whether the adapter has any rows.
   */
  public void updateEmptyState()
  {
    if(userVisible && adapter != null && mediaListener != null) {
      mediaListener.onEmptyStateChanged(adapter.getItemCount() > 0);
    }
  }

}
