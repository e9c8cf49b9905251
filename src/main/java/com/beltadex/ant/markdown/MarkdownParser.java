/*
 * Converts message marks, which are ranges given as an offset, a length and a
 * SignalServiceMark.Type, into Android spans, and back into editor content. parse lays display
 * spans onto a builder for a shown message. mergeMarks sorts marks by offset and joins same-typed
 * bold, italic and heading ranges that overlap or touch. applyMarks decodes marks from JSON, sets
 * editor spans and then deletes the list prefixes from the text. parse and applyMarks skip any
 * mark with no type or with a range outside the text.
 */
package com.beltadex.ant.markdown;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.widget.EditText;

import com.beltadex.ant.markdown.style.span.ListMarkSpan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.whispersystems.signalservice.api.messages.SignalServiceMark;
import org.whispersystems.signalservice.api.messages.SignalServiceMark.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.shared.core.markdown.style.span.HeadingSpan;
import app.shared.core.markdown.style.span.OrderedListSpan;
import app.shared.core.markdown.style.span.UnorderedListSpan;

/**
 * Turns a message's marks (bold, italic, heading, list items, mentions; see SignalServiceMark)
 * into spans: for showing a message, and for putting a message back into the editor.
 */
public class MarkdownParser {

    /** Lays the marks of the body into the builder (which holds the body) and returns it. */
    public static SpannableStringBuilder parse(String body, List<SignalServiceMark> marks, SpannableStringBuilder builder) {
        // A caller may pass a builder that already holds the body; otherwise a new one is made,
        // and a null body becomes empty text.
        if (builder == null) builder = new SpannableStringBuilder(body == null ? "" : body);
        // With no marks, the builder is returned unchanged.
        if (marks == null) return builder;
        for (SignalServiceMark mark : marks) {
            int start = mark.getOffset();
            int end   = mark.getOffset() + mark.getLength();
            // Ranges are checked against the builder, since setSpan would throw on a bad range.
            // Example: offset 3 and length 4 on 6 characters give end 7 > 6, so the mark is
            // skipped; a zero or negative length is skipped too.
            if (mark.getType() == null || start < 0 || end > builder.length() || start >= end) continue;
            switch (mark.getType()) {
                case Bold:
                // Mentions are shown bold, the same as Bold.
                case At:
                    // Exclusive at both ends, so text inserted at the edges does not take the
                    // style.
                    builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case Italic:
                    builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case Heading:
                    builder.setSpan(new HeadingSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case UnorderedList:
                    builder.setSpan(new ListMarkSpan(false), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                case OrderedList:
                    builder.setSpan(new ListMarkSpan(true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
            }
        }
        return builder;
    }

    /**
     * Bold, italic and heading marks that overlap or touch are joined into one; the result is in
     * the order of the offsets.
     */
    public static List<SignalServiceMark> mergeMarks(List<SignalServiceMark> marks) {
        // A copy is sorted, so the caller's list keeps its order; a null list throws here.
        List<SignalServiceMark> sorted = new ArrayList<>(marks);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getOffset(), b.getOffset()));
        List<SignalServiceMark> merged = new ArrayList<>();
        for (SignalServiceMark mark : sorted) {
            boolean joined = false;
            // Only these three types are joined; list and mention marks pass through as they come,
            // even when they overlap.
            if (mark.getType() == Type.Bold || mark.getType() == Type.Italic || mark.getType() == Type.Heading) {
                for (int i = 0; i < merged.size(); i++) {
                    SignalServiceMark previous = merged.get(i);
                    int previousEnd = previous.getOffset() + previous.getLength();
                    // Takes the first same-typed merged mark that ends at or after this start.
                    // Example: Bold offset 0 length 5 and Bold offset 5 length 3 touch and become
                    // offset 0 length 8; Bold at offset 6 would stay apart.
                    if (previous.getType() == mark.getType() && mark.getOffset() <= previousEnd) {
                        // max keeps a mark that lies inside the earlier one from shortening it,
                        // e.g. offset 0 length 10 joined with offset 2 length 3 stays length 10.
                        int end = Math.max(previousEnd, mark.getOffset() + mark.getLength());
                        // Replaced in place, so merged stays in offset order.
                        merged.set(i, new SignalServiceMark(mark.getType(), previous.getOffset(), end - previous.getOffset()));
                        joined = true;
                        break;
                    }
                }
            }
            if (!joined) merged.add(mark);
        }
        return merged;
    }

    /**
     * Puts a sent message back into the editor with its styling: the marks become the editor's
     * spans, and list items lose the "• " or "N. " their text carries (the editor draws those).
     */
    public static void applyMarks(EditText editText, String body, String marksJson) {
        SpannableStringBuilder builder = new SpannableStringBuilder(body == null ? "" : body);
        // Empty or missing JSON gives no marks; malformed JSON makes Gson throw.
        List<SignalServiceMark> marks = TextUtils.isEmpty(marksJson) ? null
                : new Gson().<List<SignalServiceMark>>fromJson(marksJson, new TypeToken<List<SignalServiceMark>>() {}.getType());
        List<int[]> prefixes = new ArrayList<>();
        if (marks != null) {
            for (SignalServiceMark mark : marks) {
                int start = mark.getOffset();
                int end   = mark.getOffset() + mark.getLength();
                if (mark.getType() == null || start < 0 || end > builder.length() || start >= end) continue;
                switch (mark.getType()) {
                    case Bold:
                        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case Italic:
                        builder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    case Heading:
                        // Heading and list spans are inclusive at both ends, unlike the display
                        // spans, so text typed at an item's edges stays in that heading or item.
                        builder.setSpan(new HeadingSpan(), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        break;
                    case UnorderedList:
                        builder.setSpan(new UnorderedListSpan(mark.isH1() ? 1 : 0), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // The prefix is removed only when the text really starts with it at the
                        // mark's start; the span is kept either way.
                        if (builder.toString().startsWith(SignalServiceMark.UnorderedList, start)) {
                            prefixes.add(new int[] {start, SignalServiceMark.UnorderedList.length()});
                        }
                        break;
                    case OrderedList:
                        builder.setSpan(new OrderedListSpan(mark.isH1() ? 1 : 0, mark.getListNumber()), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        // Example: list number 3 looks for the 3-character prefix "3. " at start.
                        String prefix = mark.getListNumber() + ". ";
                        if (builder.toString().startsWith(prefix, start)) {
                            prefixes.add(new int[] {start, prefix.length()});
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // From the last prefix back, so the earlier offsets still hold.
        Collections.sort(prefixes, (a, b) -> Integer.compare(b[0], a[0]));
        // The builder moves later span bounds back by each deleted length, so each list span ends
        // up starting at its item's first word.
        for (int[] prefix : prefixes) {
            builder.delete(prefix[0], prefix[0] + prefix[1]);
        }
        // setText fires the edit text's watchers; if a WMToolContainer is bound to this edit text,
        // its active tools see the whole body as typed text.
        editText.setText(builder);
        // Set after the prefixes are gone, so the cursor lands at the final end.
        editText.setSelection(builder.length());
    }
}
