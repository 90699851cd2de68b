/*
 * Adapter that shows a list of CustomArrayList entries, one row per entry with the title, a
 * formatted date and the amount. The list is kept by reference, not copied, so the adapter shows
 * whatever that list holds when it is asked for rows.
 */
package com.ralbevia.policyreminder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<CustomArrayList> reminderList;

    public CustomAdapter(Context mContext, ArrayList<CustomArrayList> mReminderList) {
        context = mContext;
        reminderList = mReminderList;
    }

    @Override
    public int getCount() {
        return reminderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the title string rather than the entry itself; getItemId returns the position.
        return reminderList.get(position).getmTitle();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and the recycled view passed in is not reused.
        view = inflater.inflate(R.layout.custom_list_layout, null);

        TextView textTitle = view.findViewById(R.id.title_custom_list);
        TextView textDate = view.findViewById(R.id.duration_custom_list);
        TextView textDetail = view.findViewById(R.id.amount_custom_list);

        textTitle.setText(reminderList.get(position).getmTitle());
        // getmDuration turns the stored epoch milliseconds into a dd/MM/yyyy string.
        textDate.setText(reminderList.get(position).getmDuration());
        textDetail.setText(reminderList.get(position).getmAmount());

        return view;
    }
}
