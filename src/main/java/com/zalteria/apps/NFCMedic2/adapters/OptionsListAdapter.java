/*
 * Shows a list of SOS number strings as rows with edit and delete icons, and writes every change
 * back to shared preferences. getView inflates a row once and attaches both click listeners to it.
 * On every call it stores the row's position in each icon's tag, and the listeners read that tag
 * to find the list entry to act on. Edits and deletions change the constructor's list in place and
 * refresh the rows with notifyDataSetChanged. They then save the whole list, joined with commas,
 * under the key sos_list.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.R;

import java.util.ArrayList;

public class OptionsListAdapter extends BaseAdapter {

	/**
	 * Opened with the package name as the file name, the same file that ProfileListAdapter uses.
	 */
	private SharedPreferences appSharedPreferences;
	private Activity activity;
	/**
	 * This is the caller's own list object, so the edits made here change it directly.
	 */
	private ArrayList<String> items;

	public OptionsListAdapter(Activity activity, ArrayList<String> sosNumbersList){
		this.activity=activity;
		this.items=sosNumbersList;
		appSharedPreferences=activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is built on each call, but it is replaced by the cached one when the row is
		// recycled.
		OptionListItemHolder holder = new OptionListItemHolder();
		if(convertView!=null){
			// A recycled row already has its holder in the tag set below, and its click listeners
			// were attached when it was inflated. They read the row's current position from their
			// view's tag, set at the end of each call.
			holder=(OptionListItemHolder)convertView.getTag();
		}else{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_item_list, parent, false);
			holder.sosNumberTextView=(TextView)convertView.findViewById(R.id.optionSosNumber);
			holder.editImageView=(ImageView)convertView.findViewById(R.id.optionEditImageView);
			holder.deleteImageView=(ImageView)convertView.findViewById(R.id.optionDeleteImageView);
			
			holder.editImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// This shadows the getView parameter, so the dialog acts on the row as it is
					// bound now rather than at inflation time.
					final int position = (Integer) v.getTag();
					AlertDialog.Builder alert = new AlertDialog.Builder(activity);

					alert.setTitle(activity.getString(R.string.edit_sos_number));
					alert.setMessage(activity.getString(R.string.insert_sos_here));

					final EditText input = new EditText(activity);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setText(items.get(position));
					alert.setView(input);

					alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String sosNumberString=input.getText().toString().trim();
							// Blank or whitespace-only input does nothing and shows no message.
							if (!sosNumberString.equals("")){
								// Any value already in the list is rejected, so this dialog never
								// creates two equal entries. With [112, 911], changing 112 to 911
								// shows the "exists" message, and leaving 112 unchanged shows the
								// same-number message.
								if(!items.contains(sosNumberString)){
									items.set(position, sosNumberString);
									notifyDataSetChanged();

									// saves the items into the android shared preferences
									String sos_list=convertArrayListToString(items, ",");
									
									// commit writes synchronously, so the stored list matches the
									// shown one before the dialog closes.
									appSharedPreferences.edit().putString("sos_list", sos_list).commit();
									dialog.dismiss();

								}else{
									if(sosNumberString.equals(items.get(position))){
										Toast.makeText(activity, activity.getString(R.string.same_number), Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(activity, sosNumberString+activity.getString(R.string.is_exist), Toast.LENGTH_LONG).show();
									}
								}
							}


						}
					});

					alert.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

					alert.show();
				}
              });
			holder.deleteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int position = (Integer) v.getTag();
					AlertDialog.Builder alert = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.delete_sos_number_title))
					.setMessage(activity.getString(R.string.delete_sos_number_message)+items.get(position))
					.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// This removes the first entry equal to that string, which is this
							// row's entry as long as the entries stay distinct.
							items.remove(items.get(position));
							notifyDataSetChanged();
							// save the items into the android shared preferences
							String sos_list=convertArrayListToString(items, ",");
							// When the last entry is removed, convertArrayListToString returns
							// null, and SharedPreferences treats a null value as removing the key.
							appSharedPreferences.edit().putString("sos_list", sos_list).commit();


						}
					}).setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
			});
			convertView.setTag(holder);
		}
		
		holder.sosNumberTextView.setText(items.get(position));
		// The tags are refreshed on every call, recycled or not, so the listeners never act on a
		// stale position.
		holder.editImageView.setTag(position);
		holder.deleteImageView.setTag(position);
		
		
		return convertView;
	}
	
	/**
	 * Create a string from the ArrayList
	 * @param items ArrayList items
	 * @param separator placed between the items
 	 * @return the joined string, or null if the list is empty
	 */
	private String convertArrayListToString(ArrayList<String> items, String separator){
		StringBuilder itemsString = null;
		// On an empty list the builder stays null and the loop's bound is zero, so null is
		// returned. For example, ["112", "911"] with "," gives "112,911".
		if(!items.isEmpty()){
			itemsString=new StringBuilder(items.get(0));
		}
		// Append each string to the StringBuilder, prepending the separator
		for (int i = 1; i < items.size(); i++) {
			itemsString.append(separator + items.get(i));
		}
		return itemsString == null? null:itemsString.toString();
	}

	
}
