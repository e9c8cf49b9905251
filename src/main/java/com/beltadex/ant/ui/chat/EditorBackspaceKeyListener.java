/*
 * Handles backspace in the message editor while markdown is enabled. If a block format is active
 * and the caret sits just after a zero-width space at index 0, it deletes that marker, turns off
 * the heading and list tools and the blockFormatActive flag, and consumes the key. In every other
 * case it returns false, so normal deletion proceeds.
 */
package com.beltadex.ant.ui.chat;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.beltadex.ant.util.PreferenceUtil;

public class EditorBackspaceKeyListener implements View.OnKeyListener{
    ConversationLayoutListener layoutListener;

    public EditorBackspaceKeyListener(ConversationLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public boolean onKey (View v, int keyCode, KeyEvent event) {

        // Only the key-down of DEL qualifies, so the matching key-up falls through to false.
        boolean deleteKeyDown = (keyCode == KeyEvent.KEYCODE_DEL) & (event != null && event.getAction () == KeyEvent.ACTION_DOWN);

         if (deleteKeyDown && PreferenceUtil.isMarkdownEnabled (layoutListener.fragment.getContext())) {
            Editable editable = layoutListener.fragment.getBinding().editorView.getEditText ().getText ();
            String text = ((EditText) v).getText ().toString ();
            if (!TextUtils.isEmpty (text)) {
                int selectionStart = layoutListener.fragment.getBinding().editorView.getEditText ().getSelectionStart ();

                // With the caret at the start there is nothing before it to inspect, so the key is
                // left to default handling.
                if (selectionStart == 0) return false;
                if (layoutListener.fragment.getConversationState().blockFormatActive.get()) {
                    if (selectionStart == 1 && text.substring (selectionStart - 1, selectionStart).charAt (0) == '\u200b') {
                        editable.delete (selectionStart - 1, selectionStart);

                        layoutListener.fragment.getBinding().editorView.getToolH1().setActive(false);
                        layoutListener.fragment.getConversationState().blockFormatActive.set (false);

                        layoutListener.fragment.getBinding().editorView.getToolListNumber().setActive(false);
                        layoutListener.fragment.getBinding().editorView.getToolListBullet().setActive(false);

                        return true;
                    }
                }
            }
        }

        return false;
    }
}
