/*
 * Handles the member action dialog's choices for one member of the activity's group. Confirming
 * shows a progress dialog and starts either the grant or the revoke request, delivered on the main
 * thread to the matching observer, which dismisses the dialog. Cancelling opens the remove-member
 * dialog instead.
 */
package com.beltadex.ant.ui.group;

import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.group.controllers.GroupMemberViewHelper;

import lib.app.core.ui.dialog.MemberActionDialog;
import com.beltadex.ant.dialog.ProgressDialogUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;

public class MemberActionCallback implements MemberActionDialog.RoleChangeListener {

  public final GroupMembersActivity activity;
  public final Recipient recipient;
  public final String memberName;

  public MemberActionCallback(GroupMembersActivity activity, Recipient recipient, String remarks) {
    this.activity = activity;
    this.recipient = recipient;
    this.memberName = remarks;
  }

  @Override
  public void onConfirm(boolean isGrant) {
    ProgressDialogUtil.show(this.activity);
    if (isGrant) {
      // The observer is stored in the activity's refreshSubscription so onDestroy can dispose it;
      // a later request overwrites the earlier reference.
      GroupMemberViewHelper.addMembersToGroup(Arrays.asList(this.recipient), this.activity.viewHelper.groupAddress.getId())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this.activity.refreshSubscription = new ManagerGrantObserver(this));
    } else {
      GroupMemberViewHelper.removeGroupMember(this.recipient, this.activity.viewHelper.groupAddress.getId())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(this.activity.refreshSubscription = new ManagerRevokeObserver(this));
    }
  }

  @Override
  public void onCancel() {
    // memberName is the name resolved when the row was long-pressed.
    this.activity.viewHelper.showRemoveDialog(this.activity, recipient, memberName);
  }

}
