/*
 * Holds the editor's tools and keeps them attached to one edit text. setEditText moves the single
 * shared watcher from the old edit text to the new one and hands the edit text to every tool;
 * addTool hands it to a tool added later. The watcher records the range each change inserted and,
 * once the change is done, passes that range to each tool that reports itself active.
 */
package com.beltadex.ant.markdown.edithandler.wmview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.shared.core.editor.rich.tool.ToolItem;

/**
 * The markdown editor's tools bound to one edit text: each tool styles that text, and the text
 * typed there takes the style of every active tool.
 */
public class WMToolContainer {

    private final Context        context;
    private final List<ToolItem> tools = new ArrayList<>();
    private EditText             editText;

    /**
     * -1 means no pending insertion; set in onTextChanged and cleared in afterTextChanged, which
     * Android calls in that order for each change.
     */
    private int typedStart = -1;
    private int typedEnd   = -1;

    private final TextWatcher typingWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A pure deletion (count 0) leaves the range at -1, so no tool runs; typing "ab" at
            // position 4 records 4 to 6.
            if (count > 0) {
                typedStart = start;
                typedEnd   = start + count;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (typedStart < 0) return;
            int start = typedStart;
            // Clamped to the current length in case the text became shorter after the range was
            // recorded.
            int end   = Math.min(typedEnd, s.length());
            // Cleared before the tools run, so any edit a tool makes starts from a clean state.
            typedStart = typedEnd = -1;
            for (ToolItem tool : tools) {
                if (tool.isActive()) tool.onTextTyped(s, start, end);
            }
        }
    };

    public WMToolContainer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addTool(ToolItem tool) {
        tools.add(tool);
        if (editText != null) tool.setEditText(editText);
    }

    /** Binds every tool, and those added later, to the edit text. */
    public void setEditText(EditText editText) {
        // Removed from the old edit text so it stops styling text there; passing null unbinds the
        // watcher and passes null to each tool.
        if (this.editText != null) this.editText.removeTextChangedListener(typingWatcher);
        this.editText = editText;
        for (ToolItem tool : tools) tool.setEditText(editText);
        if (editText != null) editText.addTextChangedListener(typingWatcher);
    }
}
