// Stand-in for the builder of the app's modified DialogPlus: collects
// the settings DialogPlus.init reads.
package com.orhanobut.dialogplus;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

/** Settings for a DialogPlus; call init() before DialogPlus.init. */
public class DialogPlusBuilder {

    private final Context context;
    private Holder holder;
    private int footerId;
    private View footerView;
    private boolean cancelable = true;
    private int gravity = Gravity.BOTTOM;
    private BaseAdapter adapter;
    private OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private OnCancelListener onCancelListener;
    private boolean expanded;

    public DialogPlusBuilder(Context context) {
        this.context = context;
    }

    public DialogPlusBuilder setContentHolder(Holder holder) {
        this.holder = holder;
        return this;
    }

    /** Layout resource shown below the content. */
    public DialogPlusBuilder setFooter(int layoutId) {
        this.footerId = layoutId;
        return this;
    }

    public DialogPlusBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** Window gravity, e.g. Gravity.TOP. */
    public DialogPlusBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public DialogPlusBuilder setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public DialogPlusBuilder setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public DialogPlusBuilder setOnItemClickListener(
            OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public DialogPlusBuilder setOnDismissListener(
            OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public DialogPlusBuilder setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    /** Stored only; the dialog always wraps its content. */
    public DialogPlusBuilder setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    /** Inflates the footer layout, if one was set. */
    public DialogPlusBuilder init() {
        // Only this call reads footerId, so a setFooter made after init() never reaches the footer
        // that DialogPlus.init gets. With no init() call there is no footer at all.
        if (footerId != 0) {
            footerView = LayoutInflater.from(context).inflate(footerId, null);
        }
        return this;
    }

    Context getContext() {
        return context;
    }

    Holder getHolder() {
        return holder;
    }

    View getFooterView() {
        return footerView;
    }

    boolean isCancelable() {
        return cancelable;
    }

    int getGravity() {
        return gravity;
    }

    BaseAdapter getAdapter() {
        return adapter;
    }

    OnClickListener getOnClickListener() {
        return onClickListener;
    }

    OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }
}
