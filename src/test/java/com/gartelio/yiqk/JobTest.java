package com.gartelio.yiqk;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.CompanyServer;

import static org.junit.Assert.assertTrue;

/** Base of the job tests: the server stand-in on the address the app names, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	protected static CompanyServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = CompanyServer.start(18089);
		}
	}

	/** Runs the main looper until the condition holds (answers arrive from the HTTP thread). */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}

	/** The next activity that a started one opened, waiting for it. */
	protected static Intent nextStarted(final Activity a) throws Exception {
		final Intent[] got = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				got[0] = Shadows.shadowOf(a).getNextStartedActivity();
				return got[0] != null;
			}
		});
		return got[0];
	}

	protected static <T extends Activity> T open(Class<T> c, Intent i) {
		if (i == null) {
			i = new Intent(RuntimeEnvironment.getApplication(), c);
		}
		return Robolectric.buildActivity(c, i).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text of the app's dialog (MyDialogTool) that shows now, waiting for it. */
	protected static String dialogText() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_title)).getText().toString();
	}

	/** Logs in through LoginActivity and returns the screen it opens. */
	protected static Intent login(String phone, String password) throws Exception {
		LoginActivity a = open(LoginActivity.class, null);
		type(a, R.id.et_Login_Name, phone);
		type(a, R.id.et_Login_PassWord, password);
		click(a, R.id.btn_Login_Submit);
		return nextStarted(a);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
	}
}
