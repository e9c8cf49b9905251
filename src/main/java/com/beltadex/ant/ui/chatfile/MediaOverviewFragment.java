/*
 * Base class for overview fragments that get their data from a loader. onCreate requires the
 * "address" and "locale_extra" arguments, resolves the recipient and starts loader 0 with this
 * fragment as its callbacks.
 */
package com.beltadex.ant.ui.chatfile;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.recipients.Recipient;

import java.util.Locale;

public abstract class MediaOverviewFragment<T>  extends BaseMediaFragment implements LoaderManager.LoaderCallbacks<T>
{
  protected Recipient recipient;
  protected Locale           locale;
  protected RecyclerView recyclerView;
  protected View emptyView;


  @Override
  public void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    String  address = getArguments().getString("address");
    Locale  locale      = (Locale) getArguments().getSerializable("locale_extra");

    if (address == null) throw new AssertionError();
    if (locale      == null) throw new AssertionError();

    this.recipient = Recipient.from(getActivity(), Address.fromSerialized(address), true);
      this.locale    = locale;
      // Started last so that recipient and locale are already set when the subclass's loader
      // callbacks run.
      getLoaderManager().initLoader(0, null, this);
  }



}
