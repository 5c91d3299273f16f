package com.gartelio.yiqk;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartelio.yiqk.content.AttendActivity;
import com.gartelio.yiqk.content.AttendOutActivity;
import com.gartelio.yiqk.content.AttendRecordActivity;
import com.gartelio.yiqk.content.AttendSettingsActivity;
import com.gartelio.yiqk.content.AttendSignInActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Job 10: attendance. */
public class AttendJobTest extends JobTest {

	static void at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(l);
	}

	static void waitText(final TextView v, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(v.getText().toString());
			}
		});
	}

	/** The hub's attendance screen shows the person's rule, one cell per slot, and opens its screens. */
	@Test
	public void homeShowsTheRuleAndItsSlots() throws Exception {
		login("13800000001", "123456");
		AttendActivity a = open(AttendActivity.class, null);
		waitText((TextView) a.findViewById(R.id.attend_type), "您的签到类型：默认考勤");
		ViewGroup grid = (ViewGroup) a.findViewById(R.id.attend_sign_fixgrid);
		assertEquals(2, grid.getChildCount());
		grid.getChildAt(1).performClick();
		Intent i = nextStarted(a);
		assertEquals(AttendSignInActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("aflag"));
		assertEquals("500", i.getStringExtra("distance"));
		click(a, R.id.attend_out);
		assertEquals(AttendOutActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.textTitleRight);
		assertEquals(AttendRecordActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		click(a, R.id.textTitleRight2);
		assertEquals(AttendSettingsActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	/** Inside the rule's range the sign-in is sent and listed; a second one is a repeat. */
	@Test
	public void signInInsideTheRangeIsStored() throws Exception {
		login("13800000003", "123456");
		AttendActivity home = open(AttendActivity.class, null);
		final ViewGroup grid = (ViewGroup) home.findViewById(R.id.attend_sign_fixgrid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getChildCount() > 0;
			}
		});
		grid.getChildAt(0).performClick();
		at(39.9105, 116.3980);
		AttendSignInActivity a = open(AttendSignInActivity.class, nextStarted(home));
		waitText((TextView) a.findViewById(R.id.attend_out_tip), "您当前位置可以签到");
		click(a, R.id.out_sign);
		final ListView lv = (ListView) a.findViewById(R.id.out_sign_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		assertEquals("签到成功!", ShadowToast.getTextOfLatestToast());
		click(a, R.id.out_sign);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "您已经签到了，请不要重复签到".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Outside the range the sign-in is refused and nothing is sent. */
	@Test
	public void signInOutsideTheRangeIsRefused() throws Exception {
		login("13800000002", "123456");
		at(39.95, 116.45);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AttendSignInActivity.class)
				.putExtra("aflag", "1").putExtra("signInLocation", "116.397428,39.90923,北京市东城区天安门")
				.putExtra("distance", "500");
		AttendSignInActivity a = open(AttendSignInActivity.class, i);
		waitText((TextView) a.findViewById(R.id.attend_out_tip), "您不在签到范围内");
		int before = server.getStore().table("attend").size();
		click(a, R.id.out_sign);
		assertEquals("不在签到距离范围内！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.getStore().table("attend").size());
	}
}
