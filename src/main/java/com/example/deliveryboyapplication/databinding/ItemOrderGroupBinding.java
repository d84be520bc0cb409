/*
 * Binds the views of one order card layout to typed final fields, so callers reach each text,
 * button and section without repeated id lookups. There are two ways in. The inflate methods build
 * the item_order_group layout and hand its root to bind, or a caller can run bind on a root it
 * already holds. bind finds every required child by id, casts the root to CardView and builds the
 * object in one constructor call. The fields are set once, so an instance stays tied to the one
 * view tree it was bound from.
 */
package com.example.deliveryboyapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.deliveryboyapplication.R;
import com.google.android.material.button.MaterialButton;

/**
 * Each instance holds references only and never changes them; callers fill the views with order
 * data and attach listeners to the three buttons themselves.
 */
public final class ItemOrderGroupBinding implements ViewBinding {
  /**
   * getRoot returns this; bind fills it from the same object it stores in cardView, so both refer
   * to one view.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView billNoteText;

  @NonNull
  public final MaterialButton btnCancelOrder;

  @NonNull
  public final MaterialButton btnMarkDelivered;

  @NonNull
  public final MaterialButton btnMarkPickedUp;

  /**
   * Same object as rootView, because bind casts the root itself rather than looking up a child.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView customerAddressText;

  @NonNull
  public final TextView customerNameText;

  @NonNull
  public final TextView customerPhoneText;

  @NonNull
  public final LinearLayout customerSection;

  /**
   * Typed as plain View, so only View methods such as visibility or background are available on
   * it, as with statusBar.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final TextView elapsedTimeText;

  @NonNull
  public final LinearLayout itemCountRow;

  @NonNull
  public final TextView itemCountText;

  @NonNull
  public final TextView itemsLabelText;

  @NonNull
  public final TextView orderCountBadge;

  @NonNull
  public final TextView orderItemsText;

  @NonNull
  public final TextView orderStatusText;

  @NonNull
  public final TextView outletLocationText;

  @NonNull
  public final TextView outletNameText;

  @NonNull
  public final LinearLayout outletSection;

  @NonNull
  public final TextView payModeText;

  /**
   * A TextView despite its name, so text can be set on it like the other text fields.
   */
  @NonNull
  public final TextView paymentPendingBar;

  @NonNull
  public final View statusBar;

  @NonNull
  public final TextView timestampText;

  @NonNull
  public final TextView totalAmountText;

  private ItemOrderGroupBinding(@NonNull CardView rootView, @NonNull TextView billNoteText,
      @NonNull MaterialButton btnCancelOrder, @NonNull MaterialButton btnMarkDelivered,
      @NonNull MaterialButton btnMarkPickedUp, @NonNull CardView cardView,
      @NonNull TextView customerAddressText, @NonNull TextView customerNameText,
      @NonNull TextView customerPhoneText, @NonNull LinearLayout customerSection,
      @NonNull View dividerView, @NonNull TextView elapsedTimeText,
      @NonNull LinearLayout itemCountRow, @NonNull TextView itemCountText,
      @NonNull TextView itemsLabelText, @NonNull TextView orderCountBadge,
      @NonNull TextView orderItemsText, @NonNull TextView orderStatusText,
      @NonNull TextView outletLocationText, @NonNull TextView outletNameText,
      @NonNull LinearLayout outletSection, @NonNull TextView payModeText,
      @NonNull TextView paymentPendingBar, @NonNull View statusBar,
      @NonNull TextView timestampText, @NonNull TextView totalAmountText) {
    this.rootView = rootView;
    this.billNoteText = billNoteText;
    this.btnCancelOrder = btnCancelOrder;
    this.btnMarkDelivered = btnMarkDelivered;
    this.btnMarkPickedUp = btnMarkPickedUp;
    this.cardView = cardView;
    this.customerAddressText = customerAddressText;
    this.customerNameText = customerNameText;
    this.customerPhoneText = customerPhoneText;
    this.customerSection = customerSection;
    this.dividerView = dividerView;
    this.elapsedTimeText = elapsedTimeText;
    this.itemCountRow = itemCountRow;
    this.itemCountText = itemCountText;
    this.itemsLabelText = itemsLabelText;
    this.orderCountBadge = orderCountBadge;
    this.orderItemsText = orderItemsText;
    this.orderStatusText = orderStatusText;
    this.outletLocationText = outletLocationText;
    this.outletNameText = outletNameText;
    this.outletSection = outletSection;
    this.payModeText = payModeText;
    this.paymentPendingBar = paymentPendingBar;
    this.statusBar = statusBar;
    this.timestampText = timestampText;
    this.totalAmountText = totalAmountText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOrderGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to read the root's layout attributes against,
    // so the root comes back without layout params from that parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOrderGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false. That way the returned view is the
    // card itself, not the parent, and bind receives the right root.
    View root = inflater.inflate(R.layout.item_order_group, parent, false);
    // With attachToParent true, parent must not be null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is bound whether or not it was attached; attaching does not change which views are
    // found.
    return bind(root);
  }

  @NonNull
  public static ItemOrderGroupBinding bind(@NonNull View rootView) {
    // Any missing child view breaks out with its id, which is reported below.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the one that failed. For
    // example, if billNoteText is found but btnCancelOrder is absent, id equals
    // R.id.btnCancelOrder. All later lookups and the constructor are then skipped.
    missingId: {
      id = R.id.billNoteText;
      // findChildViewById searches the root's descendants for the id and returns null when none
      // matches, which is the case each check handles.
      TextView billNoteText = ViewBindings.findChildViewById(rootView, id);
      if (billNoteText == null) {
        break missingId;
      }

      id = R.id.btnCancelOrder;
      MaterialButton btnCancelOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelOrder == null) {
        break missingId;
      }

      id = R.id.btnMarkDelivered;
      MaterialButton btnMarkDelivered = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkDelivered == null) {
        break missingId;
      }

      id = R.id.btnMarkPickedUp;
      MaterialButton btnMarkPickedUp = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkPickedUp == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it cannot break out. A root that is not a
      // CardView throws ClassCastException here instead of the missing-view error below.
      CardView cardView = (CardView) rootView;

      id = R.id.customerAddressText;
      TextView customerAddressText = ViewBindings.findChildViewById(rootView, id);
      if (customerAddressText == null) {
        break missingId;
      }

      id = R.id.customerNameText;
      TextView customerNameText = ViewBindings.findChildViewById(rootView, id);
      if (customerNameText == null) {
        break missingId;
      }

      id = R.id.customerPhoneText;
      TextView customerPhoneText = ViewBindings.findChildViewById(rootView, id);
      if (customerPhoneText == null) {
        break missingId;
      }

      id = R.id.customerSection;
      LinearLayout customerSection = ViewBindings.findChildViewById(rootView, id);
      if (customerSection == null) {
        break missingId;
      }

      id = R.id.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = R.id.elapsedTimeText;
      TextView elapsedTimeText = ViewBindings.findChildViewById(rootView, id);
      if (elapsedTimeText == null) {
        break missingId;
      }

      id = R.id.itemCountRow;
      LinearLayout itemCountRow = ViewBindings.findChildViewById(rootView, id);
      if (itemCountRow == null) {
        break missingId;
      }

      id = R.id.itemCountText;
      TextView itemCountText = ViewBindings.findChildViewById(rootView, id);
      if (itemCountText == null) {
        break missingId;
      }

      id = R.id.itemsLabelText;
      TextView itemsLabelText = ViewBindings.findChildViewById(rootView, id);
      if (itemsLabelText == null) {
        break missingId;
      }

      id = R.id.orderCountBadge;
      TextView orderCountBadge = ViewBindings.findChildViewById(rootView, id);
      if (orderCountBadge == null) {
        break missingId;
      }

      id = R.id.orderItemsText;
      TextView orderItemsText = ViewBindings.findChildViewById(rootView, id);
      if (orderItemsText == null) {
        break missingId;
      }

      id = R.id.orderStatusText;
      TextView orderStatusText = ViewBindings.findChildViewById(rootView, id);
      if (orderStatusText == null) {
        break missingId;
      }

      id = R.id.outletLocationText;
      TextView outletLocationText = ViewBindings.findChildViewById(rootView, id);
      if (outletLocationText == null) {
        break missingId;
      }

      id = R.id.outletNameText;
      TextView outletNameText = ViewBindings.findChildViewById(rootView, id);
      if (outletNameText == null) {
        break missingId;
      }

      id = R.id.outletSection;
      LinearLayout outletSection = ViewBindings.findChildViewById(rootView, id);
      if (outletSection == null) {
        break missingId;
      }

      id = R.id.payModeText;
      TextView payModeText = ViewBindings.findChildViewById(rootView, id);
      if (payModeText == null) {
        break missingId;
      }

      id = R.id.paymentPendingBar;
      TextView paymentPendingBar = ViewBindings.findChildViewById(rootView, id);
      if (paymentPendingBar == null) {
        break missingId;
      }

      id = R.id.statusBar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }

      id = R.id.timestampText;
      TextView timestampText = ViewBindings.findChildViewById(rootView, id);
      if (timestampText == null) {
        break missingId;
      }

      id = R.id.totalAmountText;
      TextView totalAmountText = ViewBindings.findChildViewById(rootView, id);
      if (totalAmountText == null) {
        break missingId;
      }

      // The root is cast to CardView again for rootView. With cardView from the earlier cast, both
      // fields receive the same object.
      return new ItemOrderGroupBinding((CardView) rootView, billNoteText, btnCancelOrder,
          btnMarkDelivered, btnMarkPickedUp, cardView, customerAddressText, customerNameText,
          customerPhoneText, customerSection, dividerView, elapsedTimeText, itemCountRow,
          itemCountText, itemsLabelText, orderCountBadge, orderItemsText, orderStatusText,
          outletLocationText, outletNameText, outletSection, payModeText, paymentPendingBar,
          statusBar, timestampText, totalAmountText);
    }
    // Reached only by a break, since success returns inside the block. getResourceName turns the
    // failed id into its package:type/entry name so the message is readable; an id absent from the
    // resources would make this call throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException carrying the resource name, thrown at bind
    // time rather than later when the field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
