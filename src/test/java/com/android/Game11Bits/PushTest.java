/*
 * Checks the GCM path end to end: MainActivity's registration request, the token sent to a local
 * HTTP server, registering again on errors, and the notification or pending alert that a received
 * message leads to. deliver plays GCM's part by broadcasting an intent, letting the receiver start
 * GCMIntentService and running its onHandleIntent directly, then returns and clears what was
 * posted under the service's notification id.
 */
package com.android.Game11Bits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.landevel.SleepwalkersJourneyHD.GCMIntentService;
import com.landevel.SleepwalkersJourneyHD.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** GCM hands an intent to the app: through its receiver to its service. */
	private Notification deliver(String action, String... extras) {
		// Extras arrive as key, value pairs; an odd number of them would throw
		// ArrayIndexOutOfBoundsException at i + 1.
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		// Idling the main looper delivers the broadcast, whose receiver starts the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The handler runs on this thread, so the notification already exists when it is read
		// below.
		Robolectric.buildService(GCMIntentService.class, started).create().get().onHandleIntent(started);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(6541258);
		// Cancelling everything leaves the next deliver to read only its own notification.
		notifications.cancelAll();
		return posted;
	}

	private static Intent opens(Notification notification) {
		// The last saved intent is the one that the notification opens.
		Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
		return intents[intents.length - 1];
	}

	@Test
	public void theRegistrationIdReachesThePushServerAndIsSentAgainAtTheNextStart() throws Exception {
		BlockingQueue<String> queries = new LinkedBlockingQueue<String>();
		// The app's token requests arrive at this local address; the handler records each query
		// and answers 200 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/xray/DeviceHandlerServlet", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
			// With no stored registration id, start-up asks GCM to register under the game's
			// sender id.
			Intent register = shadowOf(main).getNextStartedService();
			assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
			assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));

			deliver("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "abc");
			// The query carries the id as token1, next to the fixed token2, x, the game tag and
			// the game version.
			String sent = "token1=abc&token2=3E71D5C24BCF5F292440F41396A1BFBF&x=3&gtag=sw&gver=0";
			// Sending happens off the test thread, so poll waits up to 10 seconds for it.
			assertEquals(sent, queries.poll(10, TimeUnit.SECONDS));

			// The id is now stored, so the next start skips REGISTER and sends the token again in
			// the background.
			main = Robolectric.buildActivity(MainActivity.class).create().get();
			assertEquals(LoaderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(main).getNextStartedService());
			assertEquals(sent, queries.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void onlyAnUnavailableServiceRegistersAgainWithTheGameSenderId() {
		// Starting main first sets the game's sender id; its own REGISTER intent is taken off the
		// queue so that only later ones are seen.
		shadowOf(Robolectric.buildActivity(MainActivity.class).create().get()).getNextStartedService();
		String registration = "com.google.android.c2dm.intent.REGISTRATION";
		// Only SERVICE_NOT_AVAILABLE leads to registering again; ACCOUNT_MISSING starts nothing.
		deliver(registration, "error", "SERVICE_NOT_AVAILABLE");
		assertEquals("YOUR_GCM_SENDER_ID", shadowOf(app).getNextStartedService().getStringExtra("sender"));
		deliver(registration, "error", "ACCOUNT_MISSING");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void messagesPostANotificationThatOpensTheAppTheMarketOrAPage() {
		String receive = "com.google.android.c2dm.intent.RECEIVE";
		// A message with only text posts a notification with the app icon and the product name as
		// its title, opening MainActivity.
		Notification notification = deliver(receive, "text", "Hello");
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(MainActivity.class.getName(), opens(notification).getComponent().getClassName());

		Intent market = opens(deliver(receive, "text", "Hello", "market", "details?id=x"));
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=x", market.getDataString());
		assertEquals("http://example.com", opens(deliver(receive, "text", "Hello", "url", "example.com")).getDataString());
	}

	@Test
	public void alertsAreLeftForTheEngineAndMessagesWithoutTextShowNothing() {
		String receive = "com.google.android.c2dm.intent.RECEIVE";
		// With alert set, the message is kept as a pending alert for the engine and no
		// notification is posted; a url that already has https keeps it.
		assertNull(deliver(receive, "text", "Sale", "alert", "1", "url", "https://example.com"));
		assertTrue(GCMIntentService11BitBase.alertPending);
		assertEquals("Sale", GCMIntentService11BitBase.alertText);
		assertEquals("https://example.com", GCMIntentService11BitBase.alertUrl);

		// A message without text posts nothing and clears the pending alert.
		assertNull(deliver(receive, "alert", "1", "bar", "1"));
		assertFalse(GCMIntentService11BitBase.alertPending);
	}
}
