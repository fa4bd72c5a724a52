// Stand-in for the item click listener of DialogPlus (list items).
package com.orhanobut.dialogplus;

import android.view.View;

/** Heard when an item of the dialog's list is clicked. */
public interface OnItemClickListener {
    void onItemClick(DialogPlus dialog, Object item, View view, int position);
}
