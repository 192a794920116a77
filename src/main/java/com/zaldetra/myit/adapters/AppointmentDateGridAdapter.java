/*
 * Fills an appointment date grid from a list of AppointmentDateGridItem cells. Each cell is either
 * a header that shows only a date, or a time slot that shows a time frame and a count. A slot
 * whose count is zero shows an unavailable overlay instead. Cells are recycled with a RecordHolder
 * in their tag, so getView first resets the overlay and background and then applies the cell's own
 * state.
 */
package com.zaldetra.myit.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;
import com.zaldetra.myit.vo.AppointmentDateGridItem;

import java.util.ArrayList;

public class AppointmentDateGridAdapter extends ArrayAdapter<AppointmentDateGridItem>
{
    Context context;
    int layoutResourceId ;
    ArrayList<AppointmentDateGridItem> data = new ArrayList<AppointmentDateGridItem>();

    public AppointmentDateGridAdapter(Context context, int resource, ArrayList<AppointmentDateGridItem> data)
    {
        super(context, resource, data);
        this.context = context;
        this.layoutResourceId = resource;
        // getItem and getView read from this list directly.
        this.data = data;
    }

    @Override
    public AppointmentDateGridItem getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        RecordHolder holder = null;

        if(row == null)
        {
            // The context must be an Activity because the inflater is taken from it; any other
            // Context fails this cast on the first inflation.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new RecordHolder();
            holder.appGridItemRelativeLayout = (RelativeLayout)row.findViewById(R.id.appGridItemRelativeLayout);
            // The layout's own background is captured once at inflation, so a time slot's border
            // can be undone when the view is rebound to another cell.
            holder.defaultBackground = holder.appGridItemRelativeLayout.getBackground();
            holder.timeRelativeLayout = (RelativeLayout)row.findViewById(R.id.timeRelativeLayout);
            holder.txtAppDate = (TextView)row.findViewById(R.id.txtAppDate);
            holder.txtTimeFrame = (TextView)row.findViewById(R.id.txtTimeFrame);
            holder.txtTimeCount = (TextView)row.findViewById(R.id.txtTimeCount);
            holder.unavailableBackground = (ImageView)row.findViewById(R.id.unavailableBackground) ;

            row.setTag(holder);
        }
        else
        {
            holder = (RecordHolder)row.getTag();
        }

        AppointmentDateGridItem item = data.get(position);

        // make sure we start with the unavailable background turned off for each grid item
        holder.unavailableBackground.setVisibility(View.GONE);
        // Restores the captured background because an earlier bind may have swapped in the
        // simple_border drawable.
        holder.appGridItemRelativeLayout.setBackgroundDrawable(holder.defaultBackground);

        // Only the type string "header" selects the date branch; any other value is treated as a
        // time slot.
        if( item.getType().equals("header"))
        {
            // show the date and hide the time
            holder.timeRelativeLayout.setVisibility(View.GONE);
            holder.txtAppDate.setVisibility(View.VISIBLE);

            if( item.getDate() == null )
            {
                // A null date clears the text so the recycled view does not keep the previous
                // cell's date.
                holder.txtAppDate.setText("");
            }
            else
            {
                holder.txtAppDate.setText(item.getDate());
            }
        }
        else
        {
            // hide the date and show the time
            holder.txtAppDate.setVisibility(View.INVISIBLE);

            // Setting the date to INVISIBLE rather than GONE keeps its space in the layout. A
            // count of 0 marks the slot unavailable: the time block is hidden but keeps its space,
            // and the overlay is shown. A count of 3, for example, instead shows the frame text,
            // "3" and the border.
            if( item.getTimeCount() == 0 )
            {
                holder.timeRelativeLayout.setVisibility(View.INVISIBLE);
                holder.unavailableBackground.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.timeRelativeLayout.setVisibility(View.VISIBLE);
                holder.txtTimeFrame.setText(item.getTimeFrame());
                holder.txtTimeCount.setText(String.valueOf(item.getTimeCount()));
                holder.appGridItemRelativeLayout.setBackgroundResource(R.drawable.simple_border) ;
            }
        }

        return row;
    }

    static class RecordHolder
    {
        RelativeLayout appGridItemRelativeLayout;
        RelativeLayout timeRelativeLayout;
        TextView txtAppDate;
        TextView txtTimeFrame;
        TextView txtTimeCount;
        ImageView unavailableBackground ;
        android.graphics.drawable.Drawable defaultBackground;
    }
}
