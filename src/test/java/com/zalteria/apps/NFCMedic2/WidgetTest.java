/*
 * Exercises NFCAppWidgetProvider and UpdateWidgetService through Robolectric's
 * ShadowAppWidgetManager. The provider, or a click on a widget, queues a start of the service; the
 * test runs that service by hand and then reads the widget's views back to check the title and the
 * activity each click opens. The primary profile is stored in the primary_profile preference as
 * Model.getProfileText output. A keyguard host category in the widget options is expected to give
 * the keyguard layout.
 */
package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalteria.apps.NFCMedic2.model.Model;
import com.zalteria.apps.NFCMedic2.widget.NFCAppWidgetProvider;
import com.zalteria.apps.NFCMedic2.widget.UpdateWidgetService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppTestBase {

	/**
	 * Shadow of the app's widget manager; it creates widget instances and returns the view last
	 * applied for each id.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));

	/** Runs the service that the provider or a widget click started. */
	private static void runStartedService() {
		// getNextStartedService takes the oldest queued start, so each call runs one start in
		// order; startCommand(0, 1) passes no flags and start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
	}

	private static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private String title(int widgetId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.widgetProfileTitleTextView)).getText().toString();
	}

	@Test
	public void theHomeWidgetShowsThePrimaryProfileAndItsActionsWork() {
		prefs().edit().putString("user_id", "1").commit();
		// Views are rebuilt on each update instead of reapplied to old ones, so each check sees
		// only the latest RemoteViews.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(NFCAppWidgetProvider.class, R.layout.appwidget_home);
		// Runs the service start that creating the widget queued.
		runStartedService();
		// With user_id set but no primary_profile stored, the title falls back to the
		// no-primary-profile text.
		assertEquals(context.getString(R.string.no_primary_profile), title(id));

		prefs().edit().putString("primary_profile", Model.getProfileText(context, sampleProfile(), true)).commit();
		// Clicking the update area queues the service again, which now finds the stored profile.
		widgets.getViewFor(id).findViewById(R.id.widgetUpdateLinearLayout).performClick();
		runStartedService();
		assertEquals("Alice Smith", title(id));
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widgetOpenProfileTextView).getVisibility());

		// The image click goes through the service too, which is expected to put the profile in
		// MyApplication.profile and open the viewer.
		widgets.getViewFor(id).findViewById(R.id.widgetProfileImageView).performClick();
		runStartedService();
		Intent viewer = nextActivity();
		assertEquals(ProfileViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("42", MyApplication.profile.getProfileId());

		widgets.getViewFor(id).findViewById(R.id.widgetNFCImageView).performClick();
		runStartedService();
		assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	@Test
	public void aKeyguardWidgetGetsTheKeyguardLayout() {
		prefs().edit().putString("primary_profile", Model.getProfileText(context, sampleProfile(), true)).commit();
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		int id = widgets.createWidget(NFCAppWidgetProvider.class, R.layout.appwidget_home);
		// Drops the service start queued by createWidget, so the next run handles the update made
		// after the keyguard options are set.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Bundle options = new Bundle();
		options.putInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
		AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
		// onUpdate is called by hand so the provider sees the new options; it queues the service
		// as before.
		new NFCAppWidgetProvider().onUpdate(context, AppWidgetManager.getInstance(context), new int[]{id});
		runStartedService();
		View view = widgets.getViewFor(id);
		assertEquals("Alice Smith", title(id));
		view.findViewById(R.id.keyguardWidgetNFCImageView).performClick();
		runStartedService();
		assertEquals(SplashActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
