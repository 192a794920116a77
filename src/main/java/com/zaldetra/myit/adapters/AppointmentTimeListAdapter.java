/*
 * Lists appointment times as formatted text, one row per AppointmentTime. All rows share one
 * SimpleDateFormat whose pattern comes from the reserve_asset_confirm_date_format_2 resource. Each
 * row sets that shared formatter to the appointment's own time zone before formatting, so rows can
 * show times in different zones. setData swaps the list contents and refreshes the view, and
 * getDisplayDate returns a date label taken from the first appointment.
 */
package com.zaldetra.myit.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.AppointmentTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AppointmentTimeListAdapter extends ArrayAdapter<AppointmentTime>
{
    private Context context ;
    private int layoutResourceId ;
    private ArrayList<AppointmentTime> data = new ArrayList<AppointmentTime>();
    private SimpleDateFormat mDateFormat = new SimpleDateFormat();

    public AppointmentTimeListAdapter(Context context, int resource, ArrayList<AppointmentTime> data)
    {
        super(context, resource, data);
        this.context = context;
        this.layoutResourceId = resource;
        this.data = data;
        this.mDateFormat.applyPattern(context.getString(R.string.reserve_asset_confirm_date_format_2));
    }

    public void setData(List<AppointmentTime> list) {
        // Clears and refills the list instead of replacing the reference, so the list object stays
        // the one given to the constructor and the superclass.
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public AppointmentTime getItem(int position)
    {
        return data.get(position) ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        RecordHolder holder = null ;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.txtDisplayTime = (TextView)row.findViewById(R.id.txtDisplayTime);
            holder.iconCheck = (ImageView)row.findViewById(R.id.iconCheck) ;

            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }

        AppointmentTime appt = data.get(position);

        // This is set on every bind because the formatter is shared across rows; without it, this
        // row would be formatted in the previous row's zone.
        mDateFormat.setTimeZone(TimeZone.getTimeZone(appt.getTimeZone()));

        String displayTime = mDateFormat.format(appt.getTime());

        holder.txtDisplayTime.setText(displayTime);

        return row;
    }

    public String getDisplayDate() {
        String date = null;
        // Returns null when the list is empty.
        if (data.size() > 0) {
            date = data.get(0).getDisplayDate(getContext());
        }
        return date;
    }

    static class RecordHolder
    {
        TextView txtDisplayTime ;
        ImageView iconCheck ;
    }
}
