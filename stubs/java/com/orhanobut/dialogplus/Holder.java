// Stand-in for DialogPlus's content holder: what fills the dialog
// above its footer.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/** Builds the dialog's content view from an adapter. */
public interface Holder {

    /** Sets the adapter whose items are shown. */
    void setAdapter(BaseAdapter adapter);

    /** Sets who hears item clicks; null for nobody. */
    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    /** Creates the content view; it is not added to parent. */
    View getView(LayoutInflater inflater, ViewGroup parent);
}
