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

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

/**
 * Connects MemberGroupSetUpActivity's fields to views in the source hierarchy. It sends clicks
 * from each switch row, the clear-time row and the title bar's right action to the activity's
 * single onClick. unbind() undoes all of this exactly once.
 */
public class MemberGroupSetUpActivity_ViewBinding implements Unbinder {
  public MemberGroupSetUpActivity target;

  /**
   * The clickable views are kept here as well as in the activity fields. unbind() clears the
   * activity fields first and still needs these to detach the listeners.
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
   * Every lookup is required, so a missing id or a view of the wrong class throws here and stops
   * the activity from binding.
   */
  @UiThread
  public MemberGroupSetUpActivity_ViewBinding(final MemberGroupSetUpActivity target,
      View source) {
    this.target = target;

    View view;
    target.view_title_action = Utils.findRequiredViewAsType(source, 2131298915, "field 'view_title_action'", ImmersiveTitleBar.class);
    target.switchSendMsg = Utils.findRequiredViewAsType(source, 2131298373, "field 'switchSendMsg'", Switch.class);
    // The same view object is stored three times: as the typed field, as the kept view and as the
    // listener owner.
    view = Utils.findRequiredView(source, 2131298073, "field 'rlSwitchSendMsg' and method 'onClick'");
    target.rlSwitchSendMsg = Utils.castView(view, 2131298073, "field 'rlSwitchSendMsg'", LinearLayout.class);
    viewRlSwitchSendMsg = view;
    // Debounced listener, so a quick second tap is ignored instead of toggling the setting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All eight clickable views share this one handler, so target.onClick must tell them apart
        // by the clicked view.
        target.onClick(v);
      }
    });
    target.switchAddMember = Utils.findRequiredViewAsType(source, 2131298322, "field 'switchAddMember'", Switch.class);
    view = Utils.findRequiredView(source, 2131298068, "field 'rlSwitchAddMember' and method 'onClick'");
    target.rlSwitchAddMember = Utils.castView(view, 2131298068, "field 'rlSwitchAddMember'", LinearLayout.class);
    viewRlSwitchAddMember = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchChangeGroup = Utils.findRequiredViewAsType(source, 2131298333, "field 'switchChangeGroup'", Switch.class);
    view = Utils.findRequiredView(source, 2131298069, "field 'rlSwitchChangeGroup' and method 'onClick'");
    target.rlSwitchChangeGroup = Utils.castView(view, 2131298069, "field 'rlSwitchChangeGroup'", LinearLayout.class);
    viewRlSwitchChangeGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchEditMinemsg = Utils.findRequiredViewAsType(source, 2131298342, "field 'switchEditMinemsg'", Switch.class);
    view = Utils.findRequiredView(source, 2131298071, "field 'rlSwitchEditMinemsg' and method 'onClick'");
    target.rlSwitchEditMinemsg = Utils.castView(view, 2131298071, "field 'rlSwitchEditMinemsg'", LinearLayout.class);
    viewRlSwitchEditMinemsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchDelMinemsg = Utils.findRequiredViewAsType(source, 2131298337, "field 'switchDelMinemsg'", Switch.class);
    view = Utils.findRequiredView(source, 2131298070, "field 'rlSwitchDelMinemsg' and method 'onClick'");
    target.rlSwitchDelMinemsg = Utils.castView(view, 2131298070, "field 'rlSwitchDelMinemsg'", LinearLayout.class);
    viewRlSwitchDelMinemsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvClearTime = Utils.findRequiredViewAsType(source, 2131298620, "field 'tvClearTime'", TextView.class);
    view = Utils.findRequiredView(source, 2131297323, "field 'linClearTime' and method 'onClick'");
    target.linClearTime = Utils.castView(view, 2131297323, "field 'linClearTime'", LinearLayout.class);
    viewLinClearTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The title bar's right action is bound like the rows but has no paired switch.
    view = Utils.findRequiredView(source, 2131298765, "field 'tvRightAciton' and method 'onClick'");
    target.tvRightAciton = Utils.castView(view, 2131298765, "field 'tvRightAciton'", TextView.class);
    viewTvRightAciton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.switchJoinQrCode = Utils.findRequiredViewAsType(source, 2131298356, "field 'switchJoinQrCode'", Switch.class);
    view = Utils.findRequiredView(source, 2131298072, "field 'rlSwitchJoinQrCode' and method 'onClick'");
    target.rlSwitchJoinQrCode = Utils.castView(view, 2131298072, "field 'rlSwitchJoinQrCode'", LinearLayout.class);
    viewRlSwitchJoinQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * A second call throws, because target is nulled before anything else is released.
   */
  @Override
  @CallSuper
  public void unbind() {
    MemberGroupSetUpActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the references lets the torn-down views be collected along with the activity.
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

    // Each anonymous listener captures target, so it is detached from its view to break the path
    // from view to activity.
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
