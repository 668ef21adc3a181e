/*
 * Lists the profiles of the user whose id arrives in the launching intent, and lets them be
 * shared, written to an NFC tag, deleted, sent as SOS or searched by tag number. Model does each
 * remote call and reports back through this activity's RemoteListner callbacks: responseReady gets
 * the profile list and error gets a message. NFC writing is two-step: shareProfileNFC opens
 * ShareNFCDialog, sets writeMode and stores the profile text, then enables foreground dispatch. A
 * tag discovered while writeMode holds comes back through onNewIntent, which writes a two-record
 * NDEF message to it. mCurrentShareProfile, set by each context-menu action, ties the chosen row
 * to that later write.
 */
package com.zalteria.apps.NFCMedic2;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalteria.apps.NFCMedic2.adapters.ProfileListAdapter;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.Model;
import com.zalteria.apps.NFCMedic2.model.RemoteListner;

import java.io.IOException;
import java.util.ArrayList;

public class ProfilesListActivity extends BaseActivity implements RemoteListner,View.OnClickListener,TextView.OnEditorActionListener{
	private ProfileListAdapter profileListAdapter;
	private String userId;
	/**
	 * Matched in onActivityResult to pick out the result returned by the settings screen.
	 */
	private final int OPTIONS_REQUEST_CODE = 1000;
	private Handler handler;
	private ListView listView;
	/**
	 * The row the last context-menu action was for; onNewIntent reads its profile id for the URI
	 * record, and a successful write clears it.
	 */
	private Profile mCurrentShareProfile;
	private EditText searchEditText;
	private ImageView searchImageView;
	private ShareNFCDialog dialog;
	//nfc
	private NfcAdapter nfcAdapter;
	private PendingIntent nfcPendingIntent;
	/**
	 * Text from Model.getProfileText with false, prepared when the NFC dialog opens and turned
	 * into the first NDEF record by createRecord.
	 */
	private String profileText;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profiles_list);
		// The launching intent must carry a user_id extra; it keys every list load, delete and
		// new-profile intent below.
		userId = getIntent().getExtras().getString("user_id");
		handler = new Handler();
		// register this activity with MyApplication
		((MyApplication) this.getApplication()).activity = this;
		// First load; the list arrives in responseReady and a failure in error, both on this
		// activity.
		Model.getProfiles(userId,this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.addNew).setOnClickListener(this);
		findViewById(R.id.addNewProfile).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.settings).setOnClickListener(this);
		searchImageView = (ImageView)findViewById(R.id.searchImageView);
		searchImageView.setOnClickListener(this);
		searchEditText = (EditText)findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(this);
		listView = (ListView)findViewById(R.id.profilesListView);
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids 0, 1 and 2 are share, write to NFC card and delete, in that order. With an SOS
		// number saved, send SOS comes first and each of them is one id higher.
		if (v.getId() == R.id.profilesListView) {
			int sos = getApplicationSharedPreferences().getString(getString(R.string.sos_0), null) != null ? 1 : 0;
			if (sos == 1) menu.add(Menu.NONE, 0, 0, getString(R.string.send_sos_message));
			menu.add(Menu.NONE, sos, sos, getString(R.string.share));
			// getItem takes a position, and because items are added in id order, the position
			// equals the id.
			menu.getItem(sos).setIcon(R.drawable.share);
		    menu.add(Menu.NONE, sos + 1, sos + 1, getString(R.string.write_to_nfc_card));
		    menu.getItem(sos + 1).setIcon(R.drawable.share);
		
		
		    menu.add(Menu.NONE, sos + 2, sos + 2, getString(R.string.delete));
		    menu.getItem(sos + 2).setIcon(R.drawable.share);
		}
	}
	
	@Override
	  public boolean onContextItemSelected(MenuItem item) {
		
	    // info.position indexes whichever adapter responseReady last set on listView.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    Profile profile  = (Profile) listView.getAdapter().getItem(info.position);
	    mCurrentShareProfile = profile;
	    SharedPreferences prefs = getApplicationSharedPreferences();
		
		 // This must test the same key as onCreateContextMenu, or the ids shift by one and each
		 // choice runs the wrong action.
		 String sosNumber = prefs.getString(getString(R.string.sos_0), null);
		 if(sosNumber !=null)
	    	{
	              if (item.getItemId() == 0) {
					Model.sendMutltipleSms(this,profile.getProfileId(),true);
				    }
	              else if (item.getItemId() == 1) {
	              	shareProfile(profile);
		        }
		        else if (item.getItemId() == 2) {
		        	shareProfileNFC(profile);
		        }
		        else if (item.getItemId() == 3) {
		        	showDeleteDialog(profile);
		        }
	    	}
		 else{
		    if (item.getItemId() == 0) {
		    	shareProfile(profile);
		    }
		    else if (item.getItemId() == 1) {
		    	shareProfileNFC(profile);
		    }
		    else if (item.getItemId() == 2) {
		    	showDeleteDialog(profile);
		    }	    		    
		}
	    return true;
	  }

	private void shareProfile(Profile profile){
		Intent sendIntent = new Intent();
  		sendIntent.setAction(Intent.ACTION_SEND);
  		// ACTION_SEND with type text/plain lets any app that accepts plain text receive the
  		// profile text built by Model with true.
  		sendIntent.putExtra(Intent.EXTRA_TEXT, Model.getProfileText(this, profile, true));
  		sendIntent.setType("text/plain");
  		startActivity(sendIntent);
	}
	
	/**
	 * Turns on write mode and routes tag discoveries to this activity while the dialog is open.
	 * Any failure here, such as getDefaultAdapter returning null on a device without NFC, closes
	 * the dialog and is reported as a toast.
	 */
	private void shareProfileNFC(Profile profile){
		try {
			// Set before dispatch is enabled so the first tag is handled; dismissing the dialog by
			// any route clears it through the dismiss listener.
			writeMode = true;
			dialog = new ShareNFCDialog(this);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					disableTagWriteMode();
				}
			});
			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					disableTagWriteMode();
				}
			});
			dialog.show();
			profileText = Model.getProfileText(this, profile, false);
			nfcAdapter = NfcAdapter.getDefaultAdapter(this);
			// FLAG_ACTIVITY_SINGLE_TOP sends the tag intent to this running instance through
			// onNewIntent rather than starting a new one.
			nfcPendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, ProfilesListActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
	
			IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			IntentFilter[] mWriteTagFilters = new IntentFilter[] { tagDetected };
			// Filters only ACTION_TAG_DISCOVERED with no tech list, so any tag presented while
			// this activity is in front is routed here.
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, mWriteTagFilters, null);
		}catch (Exception e) {
			dialog.dismiss();
			showError(getString(R.string.unable_to_share_with_nfc));
		}
	}

	private void disableTagWriteMode() {
		this.writeMode = false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Tag intents that arrive when write mode is off are ignored.
		if (writeMode && NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Tag detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			NdefRecord mRecord = createRecord();
			// The second record is a URI to the profile's web page built from the chosen profile
			// id, after the text record from createRecord.
			NdefRecord uriRecord = NdefRecord.createUri("https://profiles.example/viewprofile.php?p_id="+mCurrentShareProfile.getProfileId());
			NdefMessage nfdMessage = new NdefMessage(new NdefRecord[] { mRecord,uriRecord });
			// When writing fails the dialog stays open and write mode stays on, so another tag can
			// be tried; writeTag shows its own toast for a read-only or too-small tag.
			if (writeTag(nfdMessage, detectedTag)) {
				Toast.makeText(this, getString(R.string.success_written_to_nfc),
						Toast.LENGTH_LONG).show();
				dialog.dismiss();
				mCurrentShareProfile = null;
			}

		}
	}
	private NdefRecord createRecord() {
		return NdefRecord.createUri(profileText);
	}

	public boolean writeTag(NdefMessage message, Tag tag) {
		boolean result = false;
		// Serialised length of the whole message, compared below with the tag's capacity.
		int size = message.toByteArray().length;
		try {
			// Ndef.get gives null for a tag without NDEF formatting; such a tag is then tried as
			// NdefFormatable, whose format call formats it and writes the message in one step.
			Ndef ndef = Ndef.get(tag);
			if (ndef != null) {
				ndef.connect();
				if (!ndef.isWritable()) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_tag_not_writable),
							Toast.LENGTH_SHORT).show();
				} else if (ndef.getMaxSize() < size) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_tag_error_too_small),
							Toast.LENGTH_SHORT).show();
				} else {
					ndef.writeNdefMessage(message);
					result = true;
				}
				ndef.close();
			} else {
				NdefFormatable format = NdefFormatable.get(tag);
				if (format != null) {
					try {
						format.connect();
						format.format(message);
						result = true;
						format.close();
					} catch (IOException e) {
					}
				}
			}

		} catch (Exception e) {
		}

		// Returns true only after writeNdefMessage or format returned; any exception ends the
		// attempt with result as it stood at that point.
		return result;
	}
	
	private void deleteProfile(Profile profile) {
		// The spinner stays visible until this activity's responseReady or error hides it, the
		// same callbacks a list load uses.
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		Model.delete(profile.getProfileId(), userId, this);
	}

	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addNewProfile:
		case R.id.addNew:
			// The shared MyApplication.profile is set to a new empty Profile before
			// ProfileActivity opens.
			MyApplication.profile = new Profile();
			Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("user_id", userId);
			startActivity(intent);
			break;
		case R.id.refresh:
			this.refresh();
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.settings:
			startActivityForResult(new Intent(this, OptionsActivity.class), OPTIONS_REQUEST_CODE);
			break;
		case R.id.logout:
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.logout_title))
					.setMessage(getString(R.string.logout_message))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The preferences named after the package hold the login flag;
									// clearing it and all cookies, then finishing, leaves
									// LoginActivity as the screen shown.
									String PREFS_NAME = getPackageName();
									SharedPreferences settings = getSharedPreferences(
											PREFS_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									CookieSyncManager.createInstance(ProfilesListActivity.this);
									CookieManager cookieManager = CookieManager.getInstance();
									cookieManager.removeAllCookie();
									editor.putBoolean("isLogedIn", false);
									// Commit the edits!
									editor.commit();
									Intent intent = new Intent(ProfilesListActivity.this,LoginActivity.class);
									dialog.dismiss();
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			alert.show();
			break;
			
		case R.id.searchImageView:
			// The search text is a tag number; blank or whitespace-only input only shows a toast.
			String tagNumberString = searchEditText.getText().toString().trim();
			if(tagNumberString.equals("")){
				Toast.makeText(this, getString(R.string.empty_search_box),Toast.LENGTH_LONG).show();
				break;
			}
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(getString(R.string.getting_profile));
			progressDialog.setMessage(getString(R.string.wait_a_moment));
			progressDialog.show();
			Model.getProfileByTagNumber(tagNumberString, new RemoteListner() {

				@Override
				public void responseReady(Object... obj) {
					progressDialog.dismiss();
					// obj[0] is taken as the found Profile and handed to ProfileViewerActivity
					// through MyApplication.profile, with login set to true.
					Profile profile = (Profile) obj[0];
					Intent viewIntent = new Intent(ProfilesListActivity.this,
							ProfileViewerActivity.class);
					MyApplication.profile = profile;
					viewIntent.putExtra("login", true);
					startActivity(viewIntent);
				}

				@Override
				public Context getContext() {
					return ProfilesListActivity.this;
				}

				@Override
				public void error(String errorStr) {					
					progressDialog.dismiss();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// Closes the keyboard opened for the search before the error toast appears.
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					Toast.makeText(ProfilesListActivity.this, errorStr, Toast.LENGTH_LONG).show();
				}
			});

			break;
		default:
			break;
		}
	}
	
	public void refresh(){
		findViewById(R.id.progress).setVisibility(View.VISIBLE);
		Model.getProfiles(userId, this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void responseReady(Object... obj) {
		// obj[0] must be an ArrayList of Profile; an empty list shows the add-new-profile button
		// instead of hiding it.
		ArrayList<Profile> profilesList = (ArrayList<Profile>) obj[0];
		if(profilesList.size() == 0){
			findViewById(R.id.addNewProfile).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.addNewProfile).setVisibility(View.GONE);
		}
		ListView listView = (ListView) findViewById(R.id.profilesListView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Each response builds a new adapter, and context-menu lookups read rows from it.
		profileListAdapter = new ProfileListAdapter(this, profilesList, userId);
		listView.setAdapter(profileListAdapter);
		findViewById(R.id.progress).setVisibility(View.GONE);
	}

	@Override
	public void error(final String errorString) {

		// The handler was created in onCreate on the main thread, so the posted runnable updates
		// views there whatever thread calls error.
		handler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.progress).setVisibility(View.GONE);
				showError(errorString);							
			}
		});

	}

	@Override
	public Context getContext() {
		return this;
	}
	
	private void showError(String error){
		findViewById(R.id.progress).setVisibility(View.GONE);
    	Toast.makeText(this, error,
                Toast.LENGTH_LONG).show();
	}
	
	private void showDeleteDialog(final Profile profile){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.delete_profile)).setMessage(getString(R.string.are_you_want_to_delete_this_profile))
		.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteProfile(profile);
				dialog.dismiss();
			}
		}).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// On a reported change the activity restarts with its own intent, which keeps the user_id
		// extra for the new instance.
		if(requestCode == OPTIONS_REQUEST_CODE && resultCode == RESULT_OK){
			if(data.getExtras().getBoolean("changed")){
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
	    if (v == searchEditText && actionId == EditorInfo.IME_ACTION_SEARCH) {
	    	// The keyboard's search action goes through the same path as tapping the search icon.
	    	searchImageView.performClick();
	        handled = true;
	    }
	    return handled;
	}

	
}
