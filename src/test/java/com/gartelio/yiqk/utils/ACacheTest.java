/*
 * Stores a string and a LoginBean in the cache of the application context. It reads both back
 * through a second ACache.get on that context, then checks that remove drops the object and clear
 * drops the string.
 */
package com.gartelio.yiqk.utils;

import com.gartelio.yiqk.model.LoginBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ACacheTest {

	@Test
	public void stringsAndObjectsSurviveAndRemoveOrClearDropThem() {
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		cache.put("addressbook", "[{\"name\":\"张三\"}]");
		LoginBean user = new LoginBean();
		user.setName("李四");
		cache.put("userBean", user);

		// The reads go through a fresh get call, so the check covers what a later get returns, not
		// only the instance that stored the values.
		ACache again = ACache.get(RuntimeEnvironment.getApplication());
		assertEquals("[{\"name\":\"张三\"}]", again.getAsString("addressbook"));
		assertEquals("李四", ((LoginBean) again.getAsObject("userBean")).getName());

		again.remove("userBean");
		assertNull(again.getAsObject("userBean"));
		again.clear();
		assertNull(again.getAsString("addressbook"));
	}
}
