/*
 * Reacts to widget update broadcasts by gathering the ids of every widget this provider owns and
 * handing them to UpdateWidgetService. The service does all layout and click wiring and pushes the
 * views, so the provider itself builds no RemoteViews.
 */
package com.zalteria.apps.NFCMedic2.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zalteria.apps.NFCMedic2.entity.Profile;

    public class NFCAppWidgetProvider extends AppWidgetProvider {

        private static final String OPEN_VIEWER = null;
        private Profile profile = null;
        private RemoteViews remoteViews = null;
        private  PendingIntent pendingIntent;
        private  PendingIntent pendingIntent2;
        private Context context;

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

             Log.d("Widget Provider", "On Update");
             ComponentName thisWidget = new ComponentName(context, NFCAppWidgetProvider.class);
             // All current ids are used rather than the appWidgetIds argument, so every instance
             // is redrawn, not only the ones in this broadcast.
             int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            // The service reads these ids from EXTRA_APPWIDGET_IDS after its action checks; this
            // intent has no action, so only that redraw runs.
            context.startService(intent);
        }


    }
