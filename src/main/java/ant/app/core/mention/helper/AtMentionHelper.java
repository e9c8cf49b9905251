package ant.app.core.mention.helper;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.beltadex.ant.chat.at.ui.AtRecyclerView;

import io.reactivex.Flowable;
import io.reactivex.processors.BehaviorProcessor;

/**
 * The "@" mentions of a group's composer: typing "@" opens the member list under the editor,
 * anything else closes it; the list's visibility is observable.
 */
public class AtMentionHelper implements TextWatcher {

    private final Context context;
    private final String groupId;
    private final AtRecyclerView listView;
    private final BehaviorProcessor<Boolean> visibility = BehaviorProcessor.createDefault(false);
    private EditText editText;

    public AtMentionHelper(Context context, String groupId, AtRecyclerView listView) {
        this.context = context;
        this.groupId = groupId;
        this.listView = listView;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void addTextWatcher(EditText editText) {
        editText.addTextChangedListener(this);
    }

    /** Emits true when the member list opens and false when it closes. */
    public Flowable<Boolean> observeVisibility() {
        return visibility;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean typedAt = count == 1 && start < s.length() && s.charAt(start) == '@';
        setVisible(typedAt);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void setVisible(boolean visible) {
        if (listView != null) listView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visibility.getValue() == null || visibility.getValue() != visible) visibility.onNext(visible);
    }

    public void refresh() {
        if (listView != null && listView.getAdapter() != null) listView.getAdapter().notifyDataSetChanged();
    }

    public void dismiss() {
        setVisible(false);
    }

    public void release() {
        dismiss();
        if (editText != null) editText.removeTextChangedListener(this);
        editText = null;
    }
}
