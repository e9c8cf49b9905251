/*
 * Handles the editor's enter action (IME_NULL) when markdown is on and the text is not empty. It
 * first turns off any active bold or italic state and toggles the matching toolbar tools, so the
 * next line starts unstyled. It then looks for ListSpans that overlap the text before the caret
 * and end one character past it. For each match, it inserts a normally styled zero-width space
 * after the span's end, replaces the span with one a character shorter, and turns off the list
 * tools. It always returns false, so the default enter handling still runs.
 */
package com.beltadex.ant.ui.chat;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import shared.client.core.editor.markdown.span.ListSpan;
import com.beltadex.ant.util.PreferenceUtil;

public class EditorEnterActionListener implements TextView.OnEditorActionListener {

    ConversationLayoutListener layoutListener;

    public EditorEnterActionListener(ConversationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_NULL && PreferenceUtil.isMarkdownEnabled(layoutListener.fragment.getContext()) && !TextUtils.isEmpty(v.getText())) {
            // The else-if chain clears whichever flags are set and toggles each matching tool
            // exactly once.
            if(layoutListener.fragment.getConversationState().italic.get() && layoutListener.fragment.getConversationState().bold.get()){
                layoutListener.fragment.getConversationState().italic.set(false);
                layoutListener.fragment.getConversationState().bold.set(false);
                layoutListener.fragment.getBinding().editorView.getToolBold().toggle();
                layoutListener.fragment.getBinding().editorView.getToolItalic().toggle();
            }else if(layoutListener.fragment.getConversationState().italic.get()){
                layoutListener.fragment.getConversationState().italic.set(false);
                layoutListener.fragment.getBinding().editorView.getToolItalic().toggle();
            }else if(layoutListener.fragment.getConversationState().bold.get()){
                layoutListener.fragment.getConversationState().bold.set(false);
                layoutListener.fragment.getBinding().editorView.getToolBold().toggle();
            }

            // Fetches the list spans that overlap the range from 0 to the caret.
            ListSpan[] next = layoutListener.fragment.getBinding().editorView.getEditText ().getText ().getSpans (0,
                    layoutListener.fragment.getBinding().editorView.getEditText ().getSelectionStart (), ListSpan.class);

            if (next != null && next.length > 0) {
                for (ListSpan n : next) {
                    int spanEnd = layoutListener.fragment.getBinding().editorView.getEditText ().getText ().getSpanEnd (n);

                    // Matches a span whose end is exactly one past the caret; with the caret at 9,
                    // a span ending at 10 matches.
                    if (spanEnd == layoutListener.fragment.getBinding().editorView.getEditText ().getSelectionStart () + 1) {

                        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder ("\u200b");
                        mSpannableStringBuilder.setSpan (new StyleSpan (Typeface.NORMAL), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Inserting at spanEnd + 1 needs that index to be no greater than the
                        // length; length > spanEnd means length ≥ spanEnd + 1, so a text of length
                        // spanEnd + 1 is the shortest accepted.
                        if(layoutListener.fragment.getBinding().editorView.getEditText().getText().length() > spanEnd) {
                            layoutListener.fragment.getBinding().editorView.getEditText().getText().insert(spanEnd + 1, mSpannableStringBuilder);

                            // The replacement runs from n's start to one before its end, so a span
                            // over 4..10 becomes 4..9; n is then removed.
                            layoutListener.fragment.getBinding().editorView.getEditText().getText().setSpan(new ListSpan(),
                                    layoutListener.fragment.getBinding().editorView.getEditText().getText().getSpanStart(n),
                                    layoutListener.fragment.getBinding().editorView.getEditText().getText().getSpanEnd(n) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            layoutListener.fragment.getBinding().editorView.getEditText().getText().removeSpan(n);

                            layoutListener.fragment.getBinding().editorView.getToolListNumber().setActive(false);
                            layoutListener.fragment.getBinding().editorView.getToolListBullet().setActive(false);
                        }
                    }
                }
            } else {
                // With no list span before the caret, no block format carries over to the new
                // line.
                layoutListener.fragment.getConversationState().blockFormatActive.set (false);
            }
        }
        return false;
    }
}
