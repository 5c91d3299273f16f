/*
 * Checks how BaseService builds request URLs and what its POST sends. The first test saves regUrl
 * and then host through Cfg, and watches getUrl move from the string resource to regUrl to host.
 * Meanwhile getRegUrl stays on regUrl and absolute URLs pass through. The second test starts a
 * local HTTP server, points host at it and puts a session cookie in the static Info.cookieStore.
 * It then checks that the path, the cookie, the given parameter and the uid all arrive.
 */
package com.gartelio.yiqk.utils;

import android.content.Context;

import com.gartelio.yiqk.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseServiceTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;

	/**
	 * Info.cookieStore is static and the server holds a port, so both are reset after each test to
	 * keep them out of the next one.
	 */
	@After
	public void tearDown() {
		Info.cookieStore = null;
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void pathsGoToHostAfterLoginElseToRegUrlAndFullUrlsStay() {
		BaseService service = new BaseService(context);
		String def = context.getString(R.string.text_login_url);
		assertEquals(def + "/app/user/a/data.php", service.getUrl("/app/user/a/data.php"));
		Cfg.saveStr(context, "regUrl", "http://reg.example");
		assertEquals("http://reg.example/app/user/a/data.php", service.getUrl("/app/user/a/data.php"));
		// Once host is saved, it wins over regUrl for the same path.
		Cfg.saveStr(context, "host", "http://company.example");
		assertEquals("http://company.example/app/user/a/data.php", service.getUrl("/app/user/a/data.php"));
		// registration and the platform services stay on regUrl
		assertEquals("http://reg.example/app/reg/a/reg.php?", service.getRegUrl("/app/reg/a/reg.php?"));
		// A URL that already carries a scheme and host is returned unchanged.
		assertEquals("http://other.example/v.php?flag=1", service.getUrl("http://other.example/v.php?flag=1"));
	}

	@Test
	public void postCarriesLoginSessionAndTheGivenUid() throws Exception {
		// Holds the one request the handler records; the test thread waits on it with poll.
		final BlockingQueue<String> seen = new ArrayBlockingQueue<String>(1);
		// Port 0 lets the system choose a free port, read back below through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				for (int b; (b = in.read()) != -1;) {
					body.write(b);
				}
				// Records "path cookie body", separated by spaces, for the assertions below.
				seen.add(ex.getRequestURI().getPath() + " " + ex.getRequestHeaders().getFirst("Cookie") + " " + body);
				byte[] answer = "{\"state\":\"1\"}".getBytes("UTF-8");
				// The declared length must match the bytes written next.
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			}
		});
		server.start();
		BasicCookieStore store = new BasicCookieStore();
		BasicClientCookie cookie = new BasicClientCookie("PHPSESSID", "s1");
		// The domain and path match the local server, so the client sends this cookie with the
		// request.
		cookie.setDomain("127.0.0.1");
		cookie.setPath("/");
		store.addCookie(cookie);
		Info.cookieStore = store;
		Cfg.saveStr(context, "host", "http://127.0.0.1:" + server.getAddress().getPort());

		RequestParams params = new RequestParams();
		params.addBodyParameter("flag", "3");
		new BaseService(context).executePostRequest("/app/foot/a/data.php", params, "42", new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
			}

			public void onFailure(HttpException e, String msg) {
			}
		});
		// Waits up to ten seconds; if nothing arrived, request is null and the next line fails.
		String request = seen.poll(10, TimeUnit.SECONDS);
		assertTrue(request, request.startsWith("/app/foot/a/data.php PHPSESSID=s1 "));
		// The parameter order in the body is not fixed, so each pair is checked on its own.
		assertTrue(request, request.contains("flag=3") && request.contains("uid=42"));
	}
}
