/*
 * Gives the order-list screen typed, non-null access to its empty-state container and message, its
 * RecyclerView, and a stats section with today and total counts. inflate loads the layout and
 * passes it to bind. bind resolves all six ids in order and either builds the instance or throws,
 * naming the first id it could not find. The LinearLayout root and the six references are fixed
 * once they are set.
 */
package com.example.deliveryboyapplication.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.deliveryboyapplication.R;

/**
 * Final with a private constructor, so instances come only from bind or inflate.
 */
@SuppressWarnings("java:S1610")
public final class FragmentOrderListBinding implements ViewBinding {
    /**
     * bind casts the root to LinearLayout, so the layout's top-level view must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout emptyView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final LinearLayout statsSection;

    @NonNull
    public final TextView tvEmptyMessage;

    @NonNull
    public final TextView tvTodayCount;

    @NonNull
    public final TextView tvTotalCount;

    /**
     * Called only from bind, after all six lookups have returned non-null.
     */
    private FragmentOrderListBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout emptyView, @NonNull RecyclerView recyclerView,
            @NonNull LinearLayout statsSection, @NonNull TextView tvEmptyMessage,
            @NonNull TextView tvTodayCount, @NonNull TextView tvTotalCount) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.recyclerView = recyclerView;
        this.statsSection = statsSection;
        this.tvEmptyMessage = tvEmptyMessage;
        this.tvTodayCount = tvTodayCount;
        this.tvTotalCount = tvTotalCount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentOrderListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the returned root is unattached and carries no parent-derived layout
        // params; a fragment's onCreateView can return getRoot() as is.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentOrderListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false, so this returns the layout root rather than the parent;
        // attaching, when asked for, is done by hand below.
        View root = inflater.inflate(R.layout.fragment_order_list, parent, false);
        // attachToParent true requires a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentOrderListBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the error below can name the first missing view.
        int id;
        // Any break skips the return and falls through to the throw, with id left at the lookup
        // that failed; for example, a missing recyclerView is reported even if later ids are also
        // absent.
        missingId: {
            id = R.id.emptyView;
            LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.statsSection;
            LinearLayout statsSection = ViewBindings.findChildViewById(rootView, id);
            if (statsSection == null) {
                break missingId;
            }

            id = R.id.tvEmptyMessage;
            TextView tvEmptyMessage = ViewBindings.findChildViewById(rootView, id);
            if (tvEmptyMessage == null) {
                break missingId;
            }

            id = R.id.tvTodayCount;
            TextView tvTodayCount = ViewBindings.findChildViewById(rootView, id);
            if (tvTodayCount == null) {
                break missingId;
            }

            id = R.id.tvTotalCount;
            TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
            if (tvTotalCount == null) {
                break missingId;
            }

            // The root is cast only after every child lookup has succeeded.
            return new FragmentOrderListBinding((LinearLayout) rootView, emptyView, recyclerView,
                    statsSection, tvEmptyMessage, tvTodayCount, tvTotalCount);
        }
        // Turns the failing id into its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
