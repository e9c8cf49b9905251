package shared.ant.app.mms;

/**
 * The message an outgoing message quotes, as the conversation's quote bar holds it.
 */
public class QuoteRecord extends app.shared.core.mms.Quote {
}
