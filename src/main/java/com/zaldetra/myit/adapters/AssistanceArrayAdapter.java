/*
 * Shows a list of JSON objects as rows with an icon and a label. Each object must hold an integer
 * "icon", used as a drawable resource id, and a string "label".
 */
package com.zaldetra.myit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssistanceArrayAdapter extends ArrayAdapter<JSONObject> {
    int resource;

    public AssistanceArrayAdapter(Context context, int _resource, List<JSONObject> items) {
        super(context, _resource, items);
        resource = _resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout assistanceView;

        if (convertView == null) {
            // A new row is a RelativeLayout into which the item layout is inflated. Recycled rows
            // are cast back to RelativeLayout, so only views made here should be passed back in.
            assistanceView = new RelativeLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li;
            li = (LayoutInflater) getContext().getSystemService(inflater);
            li.inflate(resource, assistanceView, true);
        } else {
            assistanceView = (RelativeLayout) convertView;
        }
        
        JSONObject jsonObject = getItem(position);

        try {
            ImageView imageView = (ImageView) assistanceView.findViewById(R.id.iconImageView);
            imageView.setImageResource(jsonObject.getInt("icon"));
            
            TextView labelTextView = (TextView) assistanceView.findViewById(R.id.labelTextView);
            labelTextView.setText(jsonObject.getString("label"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return assistanceView;
    }
}
