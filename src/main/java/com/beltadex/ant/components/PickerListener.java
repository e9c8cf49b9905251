package com.beltadex.ant.components;

import com.beltadex.ant.recipients.Recipient;

/** What a {@link RecipientPickerView} reports: a pick from its list or from its search results, and its closing. */
public interface PickerListener {

    void onRecipientSelected(Recipient recipient);

    void onDismiss();

    void onSearchResultSelected(Recipient recipient);
}
