/*
 * Lists profiles with a photo, a full name and a checkbox that marks one profile as primary. The
 * primary choice is shared state. primaryProfileId is loaded from shared preferences in the
 * constructor, and primaryCheckBox points at the one visible checked box, so checking another box
 * unchecks it. getView binds a row by putting its Profile in the checkbox tag, which the listener
 * reads, and by setting the box from primaryProfileId. Tapping a row passes the profile and the
 * user id to ProfileViewerActivity.
 */
package com.zalteria.apps.NFCMedic2.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.MyApplication;
import com.zalteria.apps.NFCMedic2.ProfileViewerActivity;
import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.FontUtil;
import com.zalteria.apps.NFCMedic2.model.Model;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ProfileListAdapter extends BaseAdapter {

	private SharedPreferences appSharedPreferences;

	/**
	 * These are the preference keys for the id alone and for the profile text built by
	 * Model.getProfileText.
	 */
	private final String PRIMARY_PROFILE_ID="primary_profile_id";
	private final String PRIMARY_PROFILE="primary_profile";
	private ArrayList<Profile> profilesList;
	private DisplayImageOptions options;
	private String userId;
	private Activity activity;
	/**
	 * Holds the checked box among the rows on screen, or null. Because it is a view, recycling can
	 * rebind it to another profile.
	 */
	private CheckBox primaryCheckBox;

	private String primaryProfileId;

	public ProfileListAdapter(Activity activity, ArrayList<Profile> profilesList, String userId){
		this.activity=activity;
		// Photos are cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		this.profilesList=profilesList;
		this.userId=userId;
		appSharedPreferences=activity.getSharedPreferences(activity.getPackageName(), Activity.MODE_PRIVATE);

		// load the stored primary profile id
		primaryProfileId=appSharedPreferences.getString(PRIMARY_PROFILE_ID, null);

	}

	@Override
	public int getCount() {
		return profilesList.size();
	}

	@Override
	public Object getItem(int position) {
		return profilesList.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Profile profile=profilesList.get(position);
		ProfileListItemHolder holder = new ProfileListItemHolder();
		if(convertView!=null){
			holder=(ProfileListItemHolder)convertView.getTag();
		}else{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_item, parent, false);
			holder.profileImageView=(ImageView)convertView.findViewById(R.id.profileImage);
			holder.titleTextView=(TextView)convertView.findViewById(R.id.profileTextView);
			holder.primaryCheckBox=(CheckBox)convertView.findViewById(R.id.primaryCheckBox);
			holder.primaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// The row's current profile, set by getView each time the row is shown.
					Profile profile = (Profile) buttonView.getTag();
					if (isChecked) {
						// Unchecking the old box re-enters this listener with isChecked false
						// while that box is still primaryCheckBox. That branch clears and saves a
						// null id, and the lines below then set and save this profile.
						if(primaryCheckBox!=null) primaryCheckBox.setChecked(false);
						primaryCheckBox=(CheckBox)buttonView;
						primaryProfileId=profile.getProfileId();

						SharedPreferences.Editor editor=appSharedPreferences.edit();
						editor.putString(PRIMARY_PROFILE_ID, primaryProfileId);
						editor.putString(PRIMARY_PROFILE, Model.getProfileText(activity, profile, true));
						editor.commit();

					}else if(buttonView==primaryCheckBox){
						if(primaryCheckBox!=null) primaryCheckBox.setChecked(false);
						primaryCheckBox=null;
						primaryProfileId=null;

						SharedPreferences.Editor editor=appSharedPreferences.edit();
						// A null value makes SharedPreferences remove both keys.
						editor.putString(PRIMARY_PROFILE_ID, primaryProfileId);
						editor.putString(PRIMARY_PROFILE, null);
						editor.commit();
					}

				}
			});
			convertView.setClickable(true);
			convertView.setTag(holder);
		}
		// set the primary profile checkbox
		holder.primaryCheckBox.setTag(profile);
		// If the box was unchecked, checking it here fires the listener, which saves the same id
		// and profile text again.
		if(primaryProfileId!=null && profile.getProfileId().equals(primaryProfileId)) {
			holder.primaryCheckBox.setChecked(true);
			primaryCheckBox=holder.primaryCheckBox;
		}else{
			// A recycled row may still be checked for its last profile. It stops being the primary
			// box first, so unchecking it keeps the stored choice.
			if(primaryCheckBox==holder.primaryCheckBox) primaryCheckBox=null;
			holder.primaryCheckBox.setChecked(false);
		}


		// show the profile detail
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The profile is passed through a static field, and only the user id travels in
				// the intent.
				MyApplication.profile = profile;
				Intent intent = new Intent(activity, ProfileViewerActivity.class);
				intent.putExtra("user_id", userId);
				activity.startActivity(intent);
			}

		});

		activity.registerForContextMenu(convertView);

		// The shared ImageLoader loads the photo asynchronously into the view and must be
		// initialised before this call.
		ImageLoader.getInstance().displayImage(profilesList.get(position).getPhoto(), holder.profileImageView, options);
		FontUtil.setFont(holder.titleTextView);
		holder.titleTextView.setText(profilesList.get(position).getFirstName()+" "+profilesList.get(position).getLastName());

		return convertView;
	}

}
