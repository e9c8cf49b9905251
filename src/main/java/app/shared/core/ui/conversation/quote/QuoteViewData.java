package app.shared.core.ui.conversation.quote;

/**
 * What the compose bar shows above the editor for a message being answered or content waiting to
 * be sent: a title, a line of content, maybe a thumbnail, and what tapping it or its cancel button
 * does. The quote type tells what the data is; getQuoteData gives it.
 */
public interface QuoteViewData<T> {

    String getTitle();

    CharSequence getContent();

    int getContentType();

    String getThumbnailUri();

    int getQuoteType();

    T getQuoteData();

    void onClickContent();

    void onClickCancel();
}
