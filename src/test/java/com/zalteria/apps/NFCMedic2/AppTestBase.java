package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;


import com.zalteria.apps.NFCMedic2.model.JSONUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import medtag.MedtagServer;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Runs each test against a fresh stand-in server on 127.0.0.1, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected MedtagServer server;
	protected Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = new MedtagServer(0, MedtagServer.defaultFeed());
		System.setProperty(JSONUtil.SERVER_PROPERTY, server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty(JSONUtil.SERVER_PROPERTY);
	}

	/** POSTs a form to the stand-in server as the app does, e.g. to put users and profiles in it. */
	protected String post(String path, String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return JSONUtil.downloadText(server.url() + path, pairs);
	}

	protected static String latestToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void clickDialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected SharedPreferences prefs() {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, as the app's background tasks finish. */
	public static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}
}
