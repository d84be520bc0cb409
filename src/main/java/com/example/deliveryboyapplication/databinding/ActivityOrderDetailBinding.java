/*
 * Wraps the inflated order-detail layout so callers get typed, non-null references to its call
 * button, four cards and twelve text views instead of looking each one up by id. Both inflate
 * overloads load the layout and hand the result to bind. bind looks up every child by id in a
 * fixed order and builds the instance only when all of them are found. Otherwise it throws, naming
 * the first id it could not find. The instance keeps these references and its ScrollView root
 * unchanged for its whole lifetime.
 */
package com.example.deliveryboyapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.deliveryboyapplication.R;
import com.google.android.material.button.MaterialButton;

/**
 * The class is final with a private constructor, so instances come only from bind, either directly
 * or through inflate.
 */
@SuppressWarnings("java:S1610")
public final class ActivityOrderDetailBinding implements ViewBinding {
    /**
     * Root of the inflated hierarchy, exposed only through getRoot; bind casts the root to
     * ScrollView, so a layout whose top-level view is another type fails there with a
     * ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Every public field is final and set once by the constructor, so each one stays tied to the
     * hierarchy that was passed to bind.
     */
    @NonNull
    public final MaterialButton btnCall;

    @NonNull
    public final CardView cardCustomer;

    @NonNull
    public final CardView cardItems;

    @NonNull
    public final CardView cardNotes;

    @NonNull
    public final CardView cardPayment;

    @NonNull
    public final TextView tvCustomerAddress;

    @NonNull
    public final TextView tvCustomerName;

    @NonNull
    public final TextView tvCustomerPhone;

    @NonNull
    public final TextView tvItems;

    @NonNull
    public final TextView tvNotes;

    @NonNull
    public final TextView tvOrderId;

    @NonNull
    public final TextView tvOrderTime;

    @NonNull
    public final TextView tvOutletAddress;

    @NonNull
    public final TextView tvOutletName;

    @NonNull
    public final TextView tvPaymentMode;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvTotalAmount;

    private ActivityOrderDetailBinding(@NonNull ScrollView rootView,
            @NonNull MaterialButton btnCall, @NonNull CardView cardCustomer,
            @NonNull CardView cardItems, @NonNull CardView cardNotes,
            @NonNull CardView cardPayment, @NonNull TextView tvCustomerAddress,
            @NonNull TextView tvCustomerName, @NonNull TextView tvCustomerPhone,
            @NonNull TextView tvItems, @NonNull TextView tvNotes, @NonNull TextView tvOrderId,
            @NonNull TextView tvOrderTime, @NonNull TextView tvOutletAddress,
            @NonNull TextView tvOutletName, @NonNull TextView tvPaymentMode,
            @NonNull TextView tvStatus, @NonNull TextView tvTotalAmount) {
        this.rootView = rootView;
        this.btnCall = btnCall;
        this.cardCustomer = cardCustomer;
        this.cardItems = cardItems;
        this.cardNotes = cardNotes;
        this.cardPayment = cardPayment;
        this.tvCustomerAddress = tvCustomerAddress;
        this.tvCustomerName = tvCustomerName;
        this.tvCustomerPhone = tvCustomerPhone;
        this.tvItems = tvItems;
        this.tvNotes = tvNotes;
        this.tvOrderId = tvOrderId;
        this.tvOrderTime = tvOrderTime;
        this.tvOutletAddress = tvOutletAddress;
        this.tvOutletName = tvOutletName;
        this.tvPaymentMode = tvPaymentMode;
        this.tvStatus = tvStatus;
        this.tvTotalAmount = tvTotalAmount;
    }

    /**
     * Narrows the ViewBinding return type to ScrollView so callers need no cast.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Form with no parent: the root gets no layout params from a parent and is not attached
     * anywhere, so the caller must add it, for example through setContentView(getRoot()).
     */
    @NonNull
    public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityOrderDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when attaching, so the call returns the layout's
        // own root rather than the parent, while a non-null parent still supplies layout params
        // for that root.
        View root = inflater.inflate(R.layout.activity_order_detail, parent, false);
        // When attachToParent is true, parent must be non-null, because it is dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Also works on a view that was inflated elsewhere, as long as its hierarchy contains these
     * ids; this method performs no inflation itself.
     */
    @NonNull
    public static ActivityOrderDetailBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the error below can name the first missing view.
        int id;
        // The labeled block is a single failure exit: each break jumps past the return to the
        // throw, and control can only leave the block by a break.
        missingId: {
            // Lookups run in this order, so if both btnCall and tvStatus are absent, the message
            // names btnCall.
            id = R.id.btnCall;
            MaterialButton btnCall = ViewBindings.findChildViewById(rootView, id);
            if (btnCall == null) {
                break missingId;
            }

            id = R.id.cardCustomer;
            CardView cardCustomer = ViewBindings.findChildViewById(rootView, id);
            if (cardCustomer == null) {
                break missingId;
            }

            id = R.id.cardItems;
            CardView cardItems = ViewBindings.findChildViewById(rootView, id);
            if (cardItems == null) {
                break missingId;
            }

            id = R.id.cardNotes;
            CardView cardNotes = ViewBindings.findChildViewById(rootView, id);
            if (cardNotes == null) {
                break missingId;
            }

            id = R.id.cardPayment;
            CardView cardPayment = ViewBindings.findChildViewById(rootView, id);
            if (cardPayment == null) {
                break missingId;
            }

            id = R.id.tvCustomerAddress;
            TextView tvCustomerAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomerAddress == null) {
                break missingId;
            }

            id = R.id.tvCustomerName;
            TextView tvCustomerName = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomerName == null) {
                break missingId;
            }

            id = R.id.tvCustomerPhone;
            TextView tvCustomerPhone = ViewBindings.findChildViewById(rootView, id);
            if (tvCustomerPhone == null) {
                break missingId;
            }

            id = R.id.tvItems;
            TextView tvItems = ViewBindings.findChildViewById(rootView, id);
            if (tvItems == null) {
                break missingId;
            }

            id = R.id.tvNotes;
            TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
            if (tvNotes == null) {
                break missingId;
            }

            id = R.id.tvOrderId;
            TextView tvOrderId = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderId == null) {
                break missingId;
            }

            id = R.id.tvOrderTime;
            TextView tvOrderTime = ViewBindings.findChildViewById(rootView, id);
            if (tvOrderTime == null) {
                break missingId;
            }

            id = R.id.tvOutletAddress;
            TextView tvOutletAddress = ViewBindings.findChildViewById(rootView, id);
            if (tvOutletAddress == null) {
                break missingId;
            }

            id = R.id.tvOutletName;
            TextView tvOutletName = ViewBindings.findChildViewById(rootView, id);
            if (tvOutletName == null) {
                break missingId;
            }

            id = R.id.tvPaymentMode;
            TextView tvPaymentMode = ViewBindings.findChildViewById(rootView, id);
            if (tvPaymentMode == null) {
                break missingId;
            }

            id = R.id.tvStatus;
            TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
            if (tvStatus == null) {
                break missingId;
            }

            id = R.id.tvTotalAmount;
            TextView tvTotalAmount = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalAmount == null) {
                break missingId;
            }

            // The root is cast only after all lookups succeed, so a missing child is reported
            // before a wrong root type.
            return new ActivityOrderDetailBinding((ScrollView) rootView, btnCall, cardCustomer,
                    cardItems, cardNotes, cardPayment, tvCustomerAddress, tvCustomerName,
                    tvCustomerPhone, tvItems, tvNotes, tvOrderId, tvOrderTime, tvOutletAddress,
                    tvOutletName, tvPaymentMode, tvStatus, tvTotalAmount);
        }
        // id still holds the value from the lookup that broke out; getResourceName turns it into
        // the package:type/entry form used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
