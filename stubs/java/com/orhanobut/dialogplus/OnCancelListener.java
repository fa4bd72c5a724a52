// Stand-in for the cancel listener of DialogPlus.
package com.orhanobut.dialogplus;

/** Heard when the user cancels the dialog (back or outside touch). */
public interface OnCancelListener {
    void onCancel(DialogPlus dialog);
}
