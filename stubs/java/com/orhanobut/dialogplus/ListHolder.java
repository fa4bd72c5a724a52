// Stand-in for DialogPlus's list holder: the dialog content as a
// ListView of the adapter, built in code.
package com.orhanobut.dialogplus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

/** Shows the adapter in a ListView and passes on item clicks. */
public class ListHolder implements Holder {

    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private ListView listView;

    @Override
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(
            AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup parent) {
        listView = new ListView(inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        return listView;
    }
}
