/*
 * Shows answers from a JSON array as pairs of question text and display value. The constructor
 * filters the array into a list that keeps only objects whose displayValue is present and not JSON
 * null, and the adapter's rows come from that list. getView fills the two text views from each
 * object, and leaves a text view empty when its attribute is missing.
 */
package com.zaldetra.myit.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldetra.myit.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestAnswersJsonArrayAdapter extends ArrayAdapter<JSONObject> {

    private int resource;
    private JSONArray answers;

    public ServiceRequestAnswersJsonArrayAdapter(Context context, int resource,
                                                 JSONArray answers) {
        // The filtered list goes to the superclass, so getCount and getItem count only the answers
        // that have a display value.
        super(context, resource, convertJSONArrayToListArray(answers));
        this.resource = resource;
        this.answers = answers;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LinearLayout view;
        // The layout is inflated into a fresh LinearLayout for a new row, and a recycled row
        // reuses the holder in its tag.
        if (convertView == null) {
            view = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resource, view, true);

            holder = new ViewHolder();
            holder.questionTextView = (TextView) view.findViewById(R.id.questionTextView);
            holder.answerTextView = (TextView) view.findViewById(R.id.answerTextView);

            view.setTag(holder);
        } else {
            view = (LinearLayout) convertView;
            holder = (ViewHolder) view.getTag();
        }
        // On a JSONException the stack trace is printed and the view is returned with whatever
        // text was set before the failure.
        try {
            // Positions refer to the filtered list, not the raw answers array
            JSONObject jsonObject = getItem(position);
            setTextFromJson(holder.questionTextView, jsonObject, "questionText");
            setTextFromJson(holder.answerTextView, jsonObject, "displayValue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Sets the text when the attribute exists and is not JSON null, and otherwise clears it so a
     * recycled row does not show an earlier value. Returns the string, or null when it was absent.
     */
    private String setTextFromJson(TextView textView, JSONObject jsonObject, String jsonAttribute) throws JSONException {
        String returnString = null;
        if (!jsonObject.isNull(jsonAttribute)) {
            returnString = jsonObject.getString(jsonAttribute);
            textView.setText(returnString);
        } else {
            textView.setText("");
        }
        return returnString;
    }

    static class ViewHolder {
        TextView questionTextView;
        TextView answerTextView;
    }


    /**
     * Keeps the array's order; three objects where the second has a null displayValue give a list
     * of two. A JSONException, such as one from a non-object element, ends the loop and returns
     * the objects gathered up to that point.
     */
    private static List<JSONObject> convertJSONArrayToListArray(JSONArray answers) {
        List<JSONObject> listArray = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < answers.length(); i++) {
                final JSONObject jsonObject = answers.getJSONObject(i);
                if (!jsonObject.isNull("displayValue")) {
                    listArray.add(jsonObject);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return listArray;
    }


}
