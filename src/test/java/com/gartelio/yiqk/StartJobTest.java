/*
 * Checks where the launch screen leads: the guide on first run, the login screen or, with a saved
 * login, the main screen once the guide has been seen. It also covers the update dialog when the
 * server lists a newer version and the error dialog when there is no network. The two tests that
 * change the server's version row put it back to 1.0 in a finally block, so the tests that follow
 * see that value.
 */
package com.gartelio.yiqk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.gartelio.yiqk.utils.Cfg;
import com.gartelio.yiqk.view.DownloadActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start from LogoActivity. */
public class StartJobTest extends JobTest {
	private static Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstRunShowsTheGuideAfterTheVersionCheck() throws Exception {
		// No guide flag is saved on a first run, so the guide comes after the version check.
		Intent next = nextStarted(open(LogoActivity.class, null));
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withoutSavedLoginGoesToLogin() throws Exception {
		// Saving the guide flag as seen skips the guide.
		Cfg.saveBool(ctx(), "yqk_guide", true);
		Intent next = nextStarted(open(LogoActivity.class, null));
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void savedLoginGoesThroughQuickLoginToTheMainScreen() throws Exception {
		// The login helper must land on the main screen; logging in leaves the saved login that
		// the launch screen then uses.
		assertEquals(MainTabActivity.class.getName(), login("13800000002", "123456").getComponent().getClassName());
		Cfg.saveBool(ctx(), "yqk_guide", true);
		Intent next = nextStarted(open(LogoActivity.class, null));
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		// A version of 9.0 on the server is newer than the app, so the launch screen offers the
		// update.
		server.getStore().table("version").get(0).put("version", "9.0");
		try {
			LogoActivity a = open(LogoActivity.class, null);
			assertEquals(a.getString(R.string.tip_upversion), dialogText());
			// The left dialog button accepts the download.
			org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_left).performClick();
			Intent next = nextStarted(a);
			assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getStringExtra("url").endsWith("/app/get.php?type=apk"));
			// The download screen fetches the file and starts an install intent with the package
			// archive MIME type; the saved file's text must equal the version row's apk field.
			Intent install = nextStarted(open(DownloadActivity.class, next));
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(server.getStore().table("version").get(0).getString("apk"),
					new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		} finally {
			server.getStore().table("version").get(0).put("version", "1.0");
		}
	}

	@Test
	public void aWholeNumberVersionIsOfferedToo() throws Exception {
		// A version without a dot, such as 2, must also be taken as newer.
		server.getStore().table("version").get(0).put("version", "2");
		try {
			LogoActivity a = open(LogoActivity.class, null);
			assertEquals(a.getString(R.string.tip_upversion), dialogText());
		} finally {
			server.getStore().table("version").get(0).put("version", "1.0");
		}
	}

	@Test
	public void withoutNetworkTheDialogOffersToExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the app treats the device as offline and shows the error
		// dialog.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		LogoActivity a = open(LogoActivity.class, null);
		assertEquals(a.getString(R.string.err_msg_upload), dialogText());
	}
}
