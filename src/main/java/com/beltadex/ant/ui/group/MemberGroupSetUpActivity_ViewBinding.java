/*
 * Attaches the views of the member group settings screen to fields of a MemberGroupSetUpActivity
 * and sends clicks from eight clickable views to the activity's single onClick method. The
 * constructor looks up every view by id in the given source view, casts it to the field's type and
 * stores it on the target. For each clickable view it also keeps its own reference and sets a
 * debouncing click listener. unbind later clears all target fields, then uses those kept
 * references to remove the listeners, and it may run only once per binding.
 */
package com.beltadex.ant.ui.group;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltadex.ant.R;
import com.beltadex.ant.ui.view.ImmersiveTitleBar;

public class MemberGroupSetUpActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as cleared, so a second unbind call
   * throws instead of acting on a stale activity.
   */
  public MemberGroupSetUpActivity target;

  /**
   * The clickable views are kept here as well as on the target because unbind nulls the target's
   * fields before it removes the listeners, and it still needs these views to do so.
   */
  public View viewTvRightAciton;

  public View viewRlSwitchChangeGroup;

  public View viewRlSwitchAddMember;

  public View viewRlSwitchEditMinemsg;

  public View viewRlSwitchDelMinemsg;

  public View viewLinClearTime;

  public View viewRlSwitchSendMsg;

  public View viewRlSwitchJoinQrCode;

  /**
   * Every id must exist in source: the required-view lookups throw if one is missing, and the
   * quoted field description appears in that error. The views are wired in a fixed order, so a
   * missing id stops binding at that point.
   */
  @UiThread
  public MemberGroupSetUpActivity_ViewBinding(final MemberGroupSetUpActivity target,
      View source) {
    this.target = target;

    View view;
    // The title bar and the switches have no click handler, so each is found and cast in a single
    // step.
    target.view_title_action = Utils.findRequiredViewAsType(source, R.id.view_title_action, "field 'view_title_action'", ImmersiveTitleBar.class);
    target.switchSendMsg = Utils.findRequiredViewAsType(source, R.id.switch_send_msg, "field 'switchSendMsg'", Switch.class);
    // The row is fetched as a plain View first, so the same object can be cast for the target
    // field, stored for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.rl_switch_send_msg, "field 'rlSwitchSendMsg' and method 'onClick'");
    target.rlSwitchSendMsg = Utils.castView(view, R.id.rl_switch_send_msg, "field 'rlSwitchSendMsg'", LinearLayout.class);
    viewRlSwitchSendMsg = view;
    // The debouncing listener drops rapid repeat taps. It passes the tapped view on, so the one
    // shared onClick receives the view that was clicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchAddMember = Utils.findRequiredViewAsType(source, R.id.switch_add_member, "field 'switchAddMember'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_switch_add_member, "field 'rlSwitchAddMember' and method 'onClick'");
    target.rlSwitchAddMember = Utils.castView(view, R.id.rl_switch_add_member, "field 'rlSwitchAddMember'", LinearLayout.class);
    viewRlSwitchAddMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchChangeGroup = Utils.findRequiredViewAsType(source, R.id.switch_change_group, "field 'switchChangeGroup'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_switch_change_group, "field 'rlSwitchChangeGroup' and method 'onClick'");
    target.rlSwitchChangeGroup = Utils.castView(view, R.id.rl_switch_change_group, "field 'rlSwitchChangeGroup'", LinearLayout.class);
    viewRlSwitchChangeGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchEditMinemsg = Utils.findRequiredViewAsType(source, R.id.switch_edit_minemsg, "field 'switchEditMinemsg'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_switch_edit_minemsg, "field 'rlSwitchEditMinemsg' and method 'onClick'");
    target.rlSwitchEditMinemsg = Utils.castView(view, R.id.rl_switch_edit_minemsg, "field 'rlSwitchEditMinemsg'", LinearLayout.class);
    viewRlSwitchEditMinemsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchDelMinemsg = Utils.findRequiredViewAsType(source, R.id.switch_del_minemsg, "field 'switchDelMinemsg'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_switch_del_minemsg, "field 'rlSwitchDelMinemsg' and method 'onClick'");
    target.rlSwitchDelMinemsg = Utils.castView(view, R.id.rl_switch_del_minemsg, "field 'rlSwitchDelMinemsg'", LinearLayout.class);
    viewRlSwitchDelMinemsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvClearTime = Utils.findRequiredViewAsType(source, R.id.tv_clear_time, "field 'tvClearTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.lin_clear_time, "field 'linClearTime' and method 'onClick'");
    target.linClearTime = Utils.castView(view, R.id.lin_clear_time, "field 'linClearTime'", LinearLayout.class);
    viewLinClearTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Unlike the switch rows, this right-side title text has no matching Switch field; only the
    // clickable TextView is bound.
    view = Utils.findRequiredView(source, R.id.tv_right_aciton, "field 'tvRightAciton' and method 'onClick'");
    target.tvRightAciton = Utils.castView(view, R.id.tv_right_aciton, "field 'tvRightAciton'", TextView.class);
    viewTvRightAciton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchJoinQrCode = Utils.findRequiredViewAsType(source, R.id.switch_join_qr_code, "field 'switchJoinQrCode'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_switch_join_qr_code, "field 'rlSwitchJoinQrCode' and method 'onClick'");
    target.rlSwitchJoinQrCode = Utils.castView(view, R.id.rl_switch_join_qr_code, "field 'rlSwitchJoinQrCode'", LinearLayout.class);
    viewRlSwitchJoinQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * The activity must call this, typically on teardown, so that views and the listeners that
   * capture the activity are released.
   */
  @Override
  @CallSuper
  public void unbind() {
    MemberGroupSetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so any later call hits the guard above even if
    // something below throws.
    this.target = null;

    target.view_title_action = null;
    target.switchSendMsg = null;
    target.rlSwitchSendMsg = null;
    target.switchAddMember = null;
    target.rlSwitchAddMember = null;
    target.switchChangeGroup = null;
    target.rlSwitchChangeGroup = null;
    target.switchEditMinemsg = null;
    target.rlSwitchEditMinemsg = null;
    target.switchDelMinemsg = null;
    target.rlSwitchDelMinemsg = null;
    target.tvClearTime = null;
    target.linClearTime = null;
    target.tvRightAciton = null;
    target.switchJoinQrCode = null;
    target.rlSwitchJoinQrCode = null;

    // Removing each listener breaks the link from the view back to the activity that each
    // anonymous listener holds through target.
    viewRlSwitchSendMsg.setOnClickListener(null);
    viewRlSwitchSendMsg = null;
    viewRlSwitchAddMember.setOnClickListener(null);
    viewRlSwitchAddMember = null;
    viewRlSwitchChangeGroup.setOnClickListener(null);
    viewRlSwitchChangeGroup = null;
    viewRlSwitchEditMinemsg.setOnClickListener(null);
    viewRlSwitchEditMinemsg = null;
    viewRlSwitchDelMinemsg.setOnClickListener(null);
    viewRlSwitchDelMinemsg = null;
    viewLinClearTime.setOnClickListener(null);
    viewLinClearTime = null;
    viewTvRightAciton.setOnClickListener(null);
    viewTvRightAciton = null;
    viewRlSwitchJoinQrCode.setOnClickListener(null);
    viewRlSwitchJoinQrCode = null;
  }
}
