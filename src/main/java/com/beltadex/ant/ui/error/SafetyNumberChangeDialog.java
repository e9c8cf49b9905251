package com.beltadex.ant.ui.error;

import android.app.AlertDialog;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.beltadex.ant.database.Address;
import com.beltadex.ant.database.DatabaseFactory;
import com.beltadex.ant.database.IdentityDatabase;
import com.beltadex.ant.database.IdentityDatabase.IdentityRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells that the safety numbers of some recipients changed and asks whether to send anyway (the
 * changed keys are then trusted); the answer goes to the fragment that shows it (its Callback).
 */
public class SafetyNumberChangeDialog {

  public interface Callback {
    void onSendAnywayAfterSafetyNumberChange(@NonNull List<Address> untrustedRecipients);

    void onMessageResentAfterSafetyNumberChange();

    void onCanceled();
  }

  /** Shows the dialog for the records, answering the first Callback fragment of the manager. */
  public static void show(FragmentManager fragmentManager, List<IdentityRecord> records) {
    Callback callback = null;
    android.content.Context context = null;
    for (Fragment fragment : fragmentManager.getFragments()) {
      if (fragment instanceof Callback && fragment.getContext() != null) {
        callback = (Callback) fragment;
        context = fragment.getContext();
        break;
      }
    }
    if (callback == null) return;
    final Callback target = callback;
    final android.content.Context finalContext = context;
    final List<Address> addresses = new ArrayList<>();
    StringBuilder names = new StringBuilder();
    for (IdentityRecord record : records) {
      addresses.add(record.getAddress());
      if (names.length() > 0) names.append(", ");
      names.append(record.getAddress().serialize());
    }
    if (addresses.isEmpty()) {
      target.onSendAnywayAfterSafetyNumberChange(addresses);
      return;
    }
    new AlertDialog.Builder(context)
            .setTitle(com.beltadex.ant.R.string.safety_number_changed)
            .setMessage(names)
            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                accept(finalContext, records);
                target.onSendAnywayAfterSafetyNumberChange(addresses);
            })
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> target.onCanceled())
            .setOnCancelListener(dialog -> target.onCanceled())
            .show();
  }

  /** The user accepts the changed keys: they are trusted from now on. */
  private static void accept(android.content.Context context, List<IdentityRecord> records) {
    for (IdentityRecord record : records) {
      DatabaseFactory.getIdentityDatabase(context).saveIdentity(record.getAddress(), record.getIdentityKey(),
              IdentityDatabase.VerifiedStatus.DEFAULT, false, System.currentTimeMillis(), true);
    }
  }
}
