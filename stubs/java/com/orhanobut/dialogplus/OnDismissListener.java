// Stand-in for the dismiss listener of DialogPlus.
package com.orhanobut.dialogplus;

/** Heard every time the dialog is dismissed. */
public interface OnDismissListener {
    void onDismiss(DialogPlus dialog);
}
