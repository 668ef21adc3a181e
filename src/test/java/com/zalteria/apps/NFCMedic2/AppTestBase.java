package com.zalteria.apps.NFCMedic2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;


import com.zalteria.apps.NFCMedic2.model.JSONUtil;

import java.util.function.BooleanSupplier;

import medtag.MedtagServer;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
