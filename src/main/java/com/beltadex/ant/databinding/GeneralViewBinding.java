/*
 * Declares the views of a layout made of radio buttons, switches, icons, dividers and text rows,
 * together with eleven bindable values, and leaves every setter to a subclass that turns those
 * values into view updates. The constructor only stores the views it receives and does no lookup
 * of its own. The getters return the stored Boolean values as they are, null included.
 */
package com.beltadex.ant.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.beltadex.ant.ui.view.ImmersiveTitleBar;

/**
 * A concrete subclass must pass the views in constructor order and implement every abstract
 * setter. The view fields are final, so they can't be swapped after construction.
 */
public abstract class GeneralViewBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleText;
  @NonNull
  public final View topDivider;
  @NonNull
  public final View middleDivider;
  @NonNull
  public final View bottomDivider;
  @NonNull
  public final ImageView primaryIcon;
  @NonNull
  public final ConstraintLayout rootLayout;
  @NonNull
  public final LinearLayout container;
  @NonNull
  public final View divider4;
  @NonNull
  public final ImageView secondaryIcon;
  @NonNull
  public final View divider5;
  @NonNull
  public final ImageView tertiaryIcon;
  @NonNull
  public final View divider6;
  @NonNull
  public final RadioButton radioOne;
  @NonNull
  public final RadioButton radioTwo;
  @NonNull
  public final RadioButton radioThree;
  @NonNull
  public final RadioButton radioFour;
  @NonNull
  public final RadioButton radioFive;
  @NonNull
  public final RadioButton radioSix;
  @NonNull
  public final RadioButton radioSeven;
  @NonNull
  public final RadioButton radioEight;
  @NonNull
  public final RadioButton radioNine;
  @NonNull
  public final RadioGroup radioGroup;
  @NonNull
  public final View divider7;
  @NonNull
  public final ImageView iconEight;
  @NonNull
  public final View divider8;
  @NonNull
  public final Switch switchOne;
  @NonNull
  public final Switch switchTwo;
  @NonNull
  public final Switch switchThree;
  @NonNull
  public final Switch switchFour;
  @NonNull
  public final View divider9;
  @NonNull
  public final ImageView iconNine;
  @NonNull
  public final TextView textOne;
  @NonNull
  public final TextView textTwo;
  @NonNull
  public final TextView textThree;
  @NonNull
  public final TextView textFour;
  @NonNull
  public final TextView textFive;
  @NonNull
  public final TextView textSix;
  @NonNull
  public final TextView textSeven;
  @NonNull
  public final TextView textEight;
  @NonNull
  public final TextView textNine;
  @NonNull
  public final TextView textTen;
  @NonNull
  public final TextView textEleven;
  @NonNull
  public final TextView textTwelve;
  @NonNull
  public final View divider10;
  @NonNull
  public final View divider11;
  @NonNull
  public final ImmersiveTitleBar titleBar;

  /**
   * The flags are Boolean wrappers, so each one can also be null until a value is set, and the
   * getters below return that null unchanged.
   */
  @Bindable
  public Boolean primaryEnabled;

  @Bindable
  public String primaryText;

  @Bindable
  public String secondaryText;

  @Bindable
  public String label;

  @Bindable
  public Boolean sectionVisible;

  @Bindable
  public Boolean extraVisible;

  @Bindable
  public String value;

  @Bindable
  public String hint;

  @Bindable
  public Boolean expanded;

  @Bindable
  public Boolean secondaryEnabled;

  @Bindable
  public Boolean extraEnabled;

  /**
   * Views are matched by position, so passing two same-typed arguments in the wrong order, such as
   * two View dividers, still compiles but binds each field to the wrong view.
   */
  public GeneralViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleText, View topDivider, View middleDivider, View bottomDivider,
      ImageView primaryIcon, ConstraintLayout rootLayout, LinearLayout container, View divider4,
      ImageView secondaryIcon, View divider5, ImageView tertiaryIcon, View divider6,
      RadioButton radioOne, RadioButton radioTwo, RadioButton radioThree, RadioButton radioFour,
      RadioButton radioFive, RadioButton radioSix, RadioButton radioSeven, RadioButton radioEight,
      RadioButton radioNine, RadioGroup radioGroup, View divider7, ImageView iconEight,
      View divider8, Switch switchOne, Switch switchTwo, Switch switchThree, Switch switchFour,
      View divider9, ImageView iconNine, TextView textOne, TextView textTwo, TextView textThree,
      TextView textFour, TextView textFive, TextView textSix, TextView textSeven, TextView textEight,
      TextView textNine, TextView textTen, TextView textEleven, TextView textTwelve, View divider10,
      View divider11, ImmersiveTitleBar titleBar) {
    // _localFieldCount goes to ViewDataBinding, which sizes its observed-field tracking from it;
    // the views are stored only after that call returns.
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.topDivider = topDivider;
    this.middleDivider = middleDivider;
    this.bottomDivider = bottomDivider;
    this.primaryIcon = primaryIcon;
    this.rootLayout = rootLayout;
    this.container = container;
    this.divider4 = divider4;
    this.secondaryIcon = secondaryIcon;
    this.divider5 = divider5;
    this.tertiaryIcon = tertiaryIcon;
    this.divider6 = divider6;
    this.radioOne = radioOne;
    this.radioTwo = radioTwo;
    this.radioThree = radioThree;
    this.radioFour = radioFour;
    this.radioFive = radioFive;
    this.radioSix = radioSix;
    this.radioSeven = radioSeven;
    this.radioEight = radioEight;
    this.radioNine = radioNine;
    this.radioGroup = radioGroup;
    this.divider7 = divider7;
    this.iconEight = iconEight;
    this.divider8 = divider8;
    this.switchOne = switchOne;
    this.switchTwo = switchTwo;
    this.switchThree = switchThree;
    this.switchFour = switchFour;
    this.divider9 = divider9;
    this.iconNine = iconNine;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.textFour = textFour;
    this.textFive = textFive;
    this.textSix = textSix;
    this.textSeven = textSeven;
    this.textEight = textEight;
    this.textNine = textNine;
    this.textTen = textTen;
    this.textEleven = textEleven;
    this.textTwelve = textTwelve;
    this.divider10 = divider10;
    this.divider11 = divider11;
    this.titleBar = titleBar;
  }

  public abstract void setPrimaryEnabled(@Nullable Boolean primaryEnabled);

  public abstract void setPrimaryText(@Nullable String primaryText);

  public abstract void setSecondaryEnabled(@Nullable Boolean secondaryEnabled);

  /**
   * Returns the field directly. Null means the value was never set or was set to null, and
   * unboxing it into a boolean throws NullPointerException.
   */
  @Nullable
  public Boolean getExtraEnabled() {
    return extraEnabled;
  }

  public abstract void setExtraEnabled(@Nullable Boolean extraEnabled);

  public abstract void setSectionVisible(@Nullable Boolean sectionVisible);

  public abstract void setSecondaryText(@Nullable String secondaryText);

  public abstract void setLabel(@Nullable String label);

  public abstract void setValue(@Nullable String value);

  /**
   * Same contract as getExtraEnabled: the result may be null.
   */
  @Nullable
  public Boolean getSectionVisible() {
    return sectionVisible;
  }

  /**
   * Abstract; the subclass decides which views, if any, follow expanded.
   */
  public abstract void setExpanded(@Nullable Boolean expanded);

  /**
   * Returns the stored value, possibly null, with no unboxing.
   */
  @Nullable
  public Boolean getPrimaryEnabled() {
    return primaryEnabled;
  }

  /**
   * Returns the stored value, possibly null, with no unboxing.
   */
  @Nullable
  public Boolean getSecondaryEnabled() {
    return secondaryEnabled;
  }

  /**
   * Returns the public field as stored, possibly null.
   */
  @Nullable
  public Boolean getExtraVisible() {
    return extraVisible;
  }

  /**
   * Abstract; the subclass decides how hint reaches the views.
   */
  public abstract void setHint(@Nullable String hint);
}
