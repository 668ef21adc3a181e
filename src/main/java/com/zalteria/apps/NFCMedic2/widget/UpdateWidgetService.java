/*
 * Builds and refreshes the app widget and handles taps on it, all inside the onStart callback.
 * Each start reloads the primary profile from the package-named private preferences, then acts on
 * the intent action: a profile tap opens the profile viewer, an NFC tap opens the splash screen,
 * an update tap redraws every widget instance. It then redraws any ids passed as
 * EXTRA_APPWIDGET_IDS and stops itself. prepareRemoteViews picks a home or keyguard layout per
 * widget and fills the shared remoteViews, whose click PendingIntents start this service again
 * with one of the three actions.
 */
package com.zalteria.apps.NFCMedic2.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalteria.apps.NFCMedic2.MyApplication;
import com.zalteria.apps.NFCMedic2.ProfileViewerActivity;
import com.zalteria.apps.NFCMedic2.R;
import com.zalteria.apps.NFCMedic2.SplashActivity;
import com.zalteria.apps.NFCMedic2.entity.Profile;
import com.zalteria.apps.NFCMedic2.model.Model;

public class UpdateWidgetService extends Service {

    /**
     * Overwritten by preparePendingIntents for each widget and read straight after by the prepare
     * methods, so they only ever hold the intents of the widget being built.
     */
    private PendingIntent updatePendingIntent;
    private PendingIntent nfcPendingIntent;
    private PendingIntent profilePendingIntent;
    /**
     * These three actions must match both the intents built in preparePendingIntents and the
     * branches in onStart.
     */
    private static final String UPDATE_LAYOUT_CLICKED = "com.zalteria.apps.NFCMedic2.widget.UPDATE_LAYOUT_CLICKED";
    private static final String NFC_IMAGE_CLICKED = "com.zalteria.apps.NFCMedic2.widget.NFC_IMAGE_CLICKED";
    private static final String PROFILE_IMAGE_CLICKED = "com.zalteria.apps.NFCMedic2.widget.PROFILE_IMAGE_CLICKED";
    /**
     * Extra keys put on every click intent: the widget id, and on the update intent whether the
     * home layout is in use.
     */
    private static final String WIDGET_ID_TAG = "widgetId";
    private static final String HOME_TAG = "home_widget";
    private static final String LOG = "widgetService";
    /**
     * One instance shared by all widgets: prepareRemoteViews replaces it per widget, so it must be
     * pushed with updateAppWidget before the next widget is prepared.
     */
    private static RemoteViews remoteViews= null;
    private Context context;
    private Profile profile = null;
    private SharedPreferences sharedPreferences;
    private final String PRIMARY_PROFILE = "primary_profile";
    private String profileNameString;

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it cannot be bound.
        return null;
    }
    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {

        Log.i(LOG, "Called and started");
        context = getApplicationContext();
        sharedPreferences =	context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        // With no stored primary profile the string is null, the profile is not parsed, and the
        // fallback name below is used.
        String profileString =	sharedPreferences.getString(PRIMARY_PROFILE, null);

        if(profileString != null ){
            profile = Model.parseProfile(profileString);
        }
        // Also covers a stored string that Model.parseProfile turns into null; otherwise the title
        // is the first name, a space, and the last name.
        if(profile != null ){
            profileNameString = profile.getFirstName() +" "+ profile.getLastName();
        }else{
            profileNameString = getString(R.string.no_primary_profile);
        }

        // Comparing from the constant side tolerates a null action, which is the case for starts
        // from the provider, so none of these branches run for them.
        if(PROFILE_IMAGE_CLICKED.equals(intent.getAction())) {
            Log.d("Press Detected", "IMAGE PRESSED");
            // A profile tap does nothing without a primary profile; otherwise the profile is
            // placed in MyApplication.profile before the viewer starts.
            if(profile != null){
                MyApplication.profile = profile;
                Intent viewerIntent = new Intent(context,
                        ProfileViewerActivity.class);
                // An empty string is passed when no user id is stored.
                String userId = sharedPreferences.getString("user_id", "");
                viewerIntent.putExtra("user_id", userId);
                // Needed because the activity is started from the application context rather than
                // from an activity.
                viewerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewerIntent);
            }
        }else if(NFC_IMAGE_CLICKED.equals(intent.getAction())) {
            // The NFC tap opens the splash screen whether or not a profile exists.
            Log.d("Press Detected", "NFC IMAGE PRESSED");

            Intent splashIntent = new Intent(context,
                    SplashActivity.class);
            String userId = sharedPreferences.getString("user_id", "");
            splashIntent.putExtra("user_id", userId);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(splashIntent);
        }else if(UPDATE_LAYOUT_CLICKED.equals(intent.getAction())) {
            // The tapped widget's id extra is not used: every instance of the provider is redrawn.
            Log.d("Press Detected", "TEXT PRESSED");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, NFCAppWidgetProvider.class);
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int i=0; i<allWidgetIds.length; ++i) {
                prepareRemoteViews(intent, appWidgetManager, allWidgetIds[i]);
                try{
                    // Repeats the title and open-profile visibility that prepareHomeWidget sets;
                    // if setting these home-layout views throws, the catch sets the keyguard title
                    // view instead.
                    if(profile != null && remoteViews != null){
                        remoteViews.setTextViewText(R.id.widgetProfileTitleTextView,profileNameString);
                        remoteViews.setViewVisibility(R.id.widgetOpenProfileTextView, View.VISIBLE);
                    }else if(remoteViews != null){
                        remoteViews.setTextViewText(R.id.widgetProfileTitleTextView, getString(R.string.no_primary_profile));
                        remoteViews.setViewVisibility(R.id.widgetOpenProfileTextView, View.INVISIBLE);
                    }
                }catch(Exception e){

                        if(profile != null  && remoteViews != null){
                            remoteViews.setTextViewText(R.id.keyguardWidgetProfileTitleTextView,profileNameString);
                        }else  if(remoteViews != null){
                            remoteViews.setTextViewText(R.id.keyguardWidgetProfileTitleTextView,getString(R.string.no_primary_profile));
                        }

                }
                // Pushed inside the loop because the next iteration replaces the shared
                // remoteViews.
                appWidgetManager.updateAppWidget(allWidgetIds[i], remoteViews);
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        //Retrieve the widget ids passed in the intent
        int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
        // Click intents carry only the widget id and home extras, so this array is non-null only
        // for starts from the provider.
        if(allWidgetIds != null){
            Log.w(LOG, "From Intent" + String.valueOf(allWidgetIds.length));
            for (int widgetId : allWidgetIds) {
                prepareRemoteViews(intent, appWidgetManager, widgetId);
                appWidgetManager.updateAppWidget(widgetId, remoteViews);
            }
        }
        // All work above runs synchronously in this call, so the service can stop at once; every
        // tap or update starts it anew.
        this.stopSelf();
        super.onStart(intent, startId);
    }
    private  void prepareRemoteViews(Intent intent, AppWidgetManager appWidgetManager, int widgetId){
        // Host options and the keyguard category exist only from API 17 on; older devices always
        // get the home layout.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bundle option =
                    appWidgetManager.getAppWidgetOptions(widgetId);
            boolean keyguardWidget = false;
            // A missing category reads as -1 and so picks the home layout; only
            // WIDGET_CATEGORY_KEYGUARD selects appwidget_keyguard.
            int category = option.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
            if (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD) {
                keyguardWidget = true;
            } else
                keyguardWidget = false;
            int layoutId;
            if (keyguardWidget){
                layoutId = R.layout.appwidget_keyguard;
            }else{
                layoutId = R.layout.appwidget_home;
            }


            remoteViews = new RemoteViews(context.getPackageName(),
                    layoutId);

            // layoutId holds one of the two layouts, so exactly one prepare method runs.
            if(layoutId == R.layout.appwidget_keyguard){
                prepareKeyguardWidget(widgetId, layoutId);
            }else if(layoutId == R.layout.appwidget_home){
                prepareHomeWidget(widgetId, layoutId);
            }

        }else{
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.appwidget_home);
            prepareHomeWidget(widgetId, R.layout.appwidget_home);
        }
    }
    /**
     * All three PendingIntents use request code 0, and extras are ignored when the system compares
     * intents. The action keeps the three kinds apart, while the data URI, whose last segment is
     * the widget id (for id 12 the path ends in widgetid/12), keeps each widget's intents apart.
     * Without it, FLAG_UPDATE_CURRENT would let the last widget prepared overwrite the extras for
     * all widgets.
     */
    private void preparePendingIntents(int widgetId, int layoutResId){
        Context context = getApplicationContext();
        Intent actionNFCIntent = new Intent(context, UpdateWidgetService.class);
        Intent actionProfileIntent = new Intent(context, UpdateWidgetService.class);
        Intent actionUpdateIntent = new Intent(context, UpdateWidgetService.class);
        actionNFCIntent.setAction(NFC_IMAGE_CLICKED);
        actionProfileIntent.setAction(PROFILE_IMAGE_CLICKED);
        actionUpdateIntent.setAction(UPDATE_LAYOUT_CLICKED);
        actionNFCIntent.putExtra(WIDGET_ID_TAG, widgetId);
        actionProfileIntent.putExtra(WIDGET_ID_TAG, widgetId);
        actionUpdateIntent.putExtra(WIDGET_ID_TAG, widgetId);
        // The home flag is true for appwidget_home and false for the keyguard layout.
        if(layoutResId == R.layout.appwidget_home){
            actionUpdateIntent.putExtra(HOME_TAG, true);
        }else{
            actionUpdateIntent.putExtra(HOME_TAG, false);
        }
        // make the PendingIntent unique
        actionNFCIntent.setData(Uri.withAppendedPath(Uri.parse("webcall_widget" +
                        "://nfcImage/widgetid"),
                String.valueOf(widgetId)));
        actionProfileIntent.setData(Uri.withAppendedPath(Uri.parse("webcall_widget" +
                        "://profileImage/widgetid"),
                String.valueOf(widgetId)));
        actionUpdateIntent.setData(Uri.withAppendedPath(Uri.parse("webcall_widget" +
                        "://updateLayout/widgetid"),
                String.valueOf(widgetId)));
        nfcPendingIntent = PendingIntent.getService(context, 0, actionNFCIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        profilePendingIntent = PendingIntent.getService(context, 0, actionProfileIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        updatePendingIntent =  PendingIntent.getService(context, 0, actionUpdateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    /*
* Prepare the remote views to be displayed.
*/
    private void prepareHomeWidget(int widgetId, int layoutResId)
    {
        // Requires remoteViews already built on the home layout. The open-profile view is shown
        // only when a profile exists.
        if(profile != null){
            remoteViews.setTextViewText(R.id.widgetProfileTitleTextView,profileNameString);
            remoteViews.setViewVisibility(R.id.widgetOpenProfileTextView, View.VISIBLE);
        }else{
            remoteViews.setTextViewText(R.id.widgetProfileTitleTextView, getString(R.string.no_primary_profile));
            remoteViews.setViewVisibility(R.id.widgetOpenProfileTextView, View.INVISIBLE);
        }
        // The PendingIntent fields must be filled before the click handlers below read them.
        preparePendingIntents(widgetId, layoutResId);
        remoteViews.setOnClickPendingIntent(R.id.widgetNFCImageView,
                nfcPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widgetProfileImageView,
                profilePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widgetUpdateLinearLayout,
                updatePendingIntent);
    }
    /**
     * The keyguard layout gets only the title and two tap targets, and there a title tap sends the
     * update action rather than opening the profile.
     */
    private void prepareKeyguardWidget(int widgetId, int layoutResId)
    {
        if(profile != null){
            remoteViews.setTextViewText(R.id.widgetProfileTitleTextView,profileNameString);
        }else{
            remoteViews.setTextViewText(R.id.widgetProfileTitleTextView, getString(R.string.no_primary_profile));
        }
            preparePendingIntents(widgetId, layoutResId);
            remoteViews.setOnClickPendingIntent(R.id.keyguardWidgetNFCImageView,
                    nfcPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.keyguardWidgetProfileTitleTextView,
                    updatePendingIntent);
    }
}
