// Stand-in for the app's modified DialogPlus: a plain android.app.Dialog
// with the holder's list above an inflated footer, built in code.
package com.orhanobut.dialogplus;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Dialog showing a holder's list above a footer.
 * Subclasses may extend initContentView to set up the footer.
 */
public class DialogPlus {

    private Holder holder;
    private OnClickListener onClickListener;
    private OnItemClickListener onItemClickListener;
    private OnDismissListener onDismissListener;
    private OnCancelListener onCancelListener;
    private LinearLayout contentContainer;
    private Dialog dialog;

    public DialogPlus() {
    }

    /** Builds the content and the dialog from an initialised builder. */
    public void init(DialogPlusBuilder builder) {
        Context context = builder.getContext();
        holder = builder.getHolder() != null
                ? builder.getHolder() : new ListHolder();
        onClickListener = builder.getOnClickListener();
        onItemClickListener = builder.getOnItemClickListener();
        onDismissListener = builder.getOnDismissListener();
        onCancelListener = builder.getOnCancelListener();

        initContentView(LayoutInflater.from(context), null,
                builder.getFooterView(), builder.getAdapter(),
                new int[4], new int[4]);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentContainer);
        dialog.setCancelable(builder.isCancelable());
        dialog.setCanceledOnTouchOutside(builder.isCancelable());
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss(this);
            }
        });
        dialog.setOnCancelListener(d -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel(this);
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(builder.getGravity());
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Lays out the holder's view above the footer and hooks up
     * item and button clicks. header, padding and margin are unused.
     */
    protected void initContentView(LayoutInflater inflater, View header,
            View footer, BaseAdapter adapter, int[] padding, int[] margin) {
        contentContainer = new LinearLayout(inflater.getContext());
        contentContainer.setOrientation(LinearLayout.VERTICAL);

        holder.setAdapter(adapter);
        holder.setOnItemClickListener((parent, view, position, id) -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(this,
                        adapter.getItem(position), view, position);
            }
        });
        // Weight lets a long list shrink so the footer stays visible.
        contentContainer.addView(holder.getView(inflater, contentContainer),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (footer != null) {
            contentContainer.addView(footer, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            hookButtons(footer);
        }
    }

    /** Sends clicks of every clickable button in the tree. */
    private void hookButtons(View view) {
        if ((view instanceof Button || view instanceof ImageButton)
                && view.isClickable()) {
            view.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onClick(this, v);
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                hookButtons(group.getChildAt(i));
            }
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
