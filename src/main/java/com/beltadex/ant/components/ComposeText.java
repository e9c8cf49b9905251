package com.beltadex.ant.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.beltadex.ant.beans.AtRange;
import com.beltadex.ant.beans.AtRecord;
import com.beltadex.ant.markdown.edithandler.wmview.WMToolContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The message editor of a conversation. Besides the text it keeps the @-mentions typed into it as
 * ranges of the text; an edit inside a mention drops that mention, an edit before it moves it.
 */
public class ComposeText extends AppCompatEditText {

    private final List<AtRange> atRanges = new ArrayList<>();
    private WMToolContainer toolContainer;

    public ComposeText(Context context) {
        this(context, null);
    }

    public ComposeText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ComposeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                shiftRanges(start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Replacing [start, start + removed) by added characters: mentions inside the change are
     * dropped, mentions after it move by the difference.
     */
    private void shiftRanges(int start, int removed, int added) {
        if (atRanges.isEmpty()) return;
        int end = start + removed;
        int delta = added - removed;
        List<AtRange> kept = new ArrayList<>();
        for (AtRange range : atRanges) {
            if (range.to <= start) {
                kept.add(range);
            } else if (range.from >= end) {
                range.from += delta;
                range.to += delta;
                kept.add(range);
            }
        }
        atRanges.clear();
        atRanges.addAll(kept);
    }

    public String getTextTrimmed() {
        Editable text = getText();
        return text == null ? "" : text.toString().trim();
    }

    /** Puts the text at the cursor, replacing the selection. */
    public void insertText(CharSequence insert) {
        Editable text = getText();
        if (text == null) return;
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        text.replace(start, end, insert);
        setSelection(Math.min(text.length(), start + insert.length()));
    }

    public List<AtRange> getAtRangeData() {
        return new ArrayList<>(atRanges);
    }

    public void setAtRangeData(List<AtRange> ranges) {
        atRanges.clear();
        if (ranges != null) atRanges.addAll(ranges);
    }

    /** The mentions of the text, each with the person it names. */
    public AtRecord getAtMentionData() {
        List<AtRecord.AtUnit> units = new ArrayList<>();
        for (AtRange range : atRanges) units.add(range.getAtUnit());
        return new AtRecord(units, new ArrayList<>(atRanges));
    }

    public void resetMentions() {
        atRanges.clear();
    }

    /** The markdown toolbar (headings, bold, italic, lists) that styles this text. */
    public void setupWithToolContainer(WMToolContainer toolContainer) {
        this.toolContainer = toolContainer;
        toolContainer.setEditText(this);
    }

    /** Binds the group's "@" mention helper to this editor. */
    public void addAtListener(ant.app.core.mention.helper.AtMentionHelper listener) {
        listener.setEditText(this);
    }
}
