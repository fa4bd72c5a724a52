// Stand-in for the click listener of DialogPlus (footer buttons).
package com.orhanobut.dialogplus;

import android.view.View;

/** Heard when a button in the dialog's footer is clicked. */
public interface OnClickListener {
    void onClick(DialogPlus dialog, View view);
}
