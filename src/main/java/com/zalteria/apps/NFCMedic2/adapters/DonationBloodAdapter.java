/*
 * Wraps ArrayAdapter over strings and prefixes each shown row except the first with "Blood Group:
 * ". It only changes getView's text; the six constructors pass their arguments straight to
 * ArrayAdapter.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DonationBloodAdapter extends ArrayAdapter<String> {

	public DonationBloodAdapter(Context context, int resource) {
		super(context, resource);
	}

	public DonationBloodAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public DonationBloodAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}

	public DonationBloodAdapter(Context context, int resource,
			int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public DonationBloodAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	public DonationBloodAdapter(Context context, int resource,
			int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	@NonNull
	public View getView(int position, View convertView, ViewGroup parent){
		// The cast needs the row layout to inflate an AppCompatCheckedTextView. Because
		// super.getView sets the text from the item on every call, the prefix is added once and
		// does not pile up on recycled rows. For example, "A+" at position 2 shows as "Blood
		// Group: A+", while position 0 shows its item as given.
		AppCompatCheckedTextView v = (AppCompatCheckedTextView) super.getView(position, convertView, parent);
		if (position != 0){
			v.setText("Blood Group: "+v.getText());
		}
		return v;
	}

}
