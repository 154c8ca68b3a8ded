/*
 * Shows a list of strings in a list widget, one row per string, using the blue_lv_item layout and
 * its bluetooth_list_text view; rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.braberen.health.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braberen.health.R;

import java.util.ArrayList;

public class BluetoothsListAdapter extends BaseAdapter {
    /**
     * Holds the row's TextView so a recycled row does not have to look it up again.
     */
    public class ViewHolder {    //自定义控件集合
        private TextView textView;
    }

    private ArrayList<String> dataList = new ArrayList<String>();
    public LayoutInflater inflater = null;

    public BluetoothsListAdapter(Context context) {  //BaseAdapter的构造方法
        inflater = LayoutInflater.from(context);
    }

    public BluetoothsListAdapter(Context context, ArrayList<String> list) {  //BaseAdapter的带参构造
        this(context);
        // Keeps the caller's list itself rather than a copy, so each method reads whatever that
        // list holds when it is called; a null list counts as empty in getCount.
        dataList = list;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0:dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.blue_lv_item, parent,false);
            holder.textView =convertView.findViewById(R.id.bluetooth_list_text);
            // The holder is stored in the tag so the else branch below can reuse it when the
            // framework passes this row back as convertView.
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setText(dataList.get(position));

        return convertView;
    }

}
