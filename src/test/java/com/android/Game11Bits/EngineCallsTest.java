/*
 * Checks the static GLHelper and SleepWalkerGameActivity calls that the engine makes into Java, on
 * a game screen reached through the app's real start sequence. Results are read from lines logged
 * under the Apsalar tag, from the intents the activity starts, and from Robolectric's shadows of
 * the build, package manager and account manager.
 */
package com.android.Game11Bits;

import static com.android.Game11Bits.MainActivityTest.logsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
	private SleepWalkerGameActivity game;

	@Before
	public void startGame() throws Exception {
		// Each test starts from a game screen reached through MainActivity, the loader and the
		// video, so the calls below run with the game started the way the app starts it.
		game = MainActivityTest.startGame().get();
	}

	@Test
	public void analyticsEventsReachTheServiceAndPreparedOnesGoAsOneJsonObject() {
		GLHelper.AnalyticsEvent("start");
		GLHelper.AnalyticsEvent("level", "2");
		assertTrue(GLHelper.PrepareAnalyticsEvent("score"));
		// Only one event can be prepared at a time, so a second prepare returns false while score
		// is still open.
		assertFalse(GLHelper.PrepareAnalyticsEvent("other"));
		GLHelper.AddIntParamToAnalyticsEvent("points", 10);
		GLHelper.AddFloatParamToAnalyticsEvent("time", 1.5f);
		GLHelper.AddStrParamToAnalyticsEvent("map", "a");
		GLHelper.SubmitAnalyticsEvent();
		// The event has already been submitted, so this parameter and the second submit add no
		// line to the log.
		GLHelper.AddIntParamToAnalyticsEvent("lost", 1);
		GLHelper.SubmitAnalyticsEvent();

		// Unprepared events are logged with their argument list, and the prepared event goes out
		// once as a JSON object with its parameters in the order they were added.
		assertTrue(logsOf("Apsalar").endsWith(
				"event start []\nevent level [2]\neventJSON score {\"points\":10,\"time\":1.5,\"map\":\"a\"}\n"));
	}

	@Test
	public void resourcesAreReadByName() {
		assertEquals("Game", GLHelper.getStringResource(game, "product_name"));
		assertEquals(1024, GLHelper.getIntResource(game, "obb_size"));
		// A missing name gives null or 0 instead of throwing, and so does reading a string
		// resource as an int.
		assertNull(GLHelper.getStringResource(game, "missing"));
		assertEquals(0, GLHelper.getIntResource(game, "missing"));
		assertEquals(0, GLHelper.getIntResource(game, "product_name"));
	}

	@Test
	public void openUrlViewsThePage() {
		GLHelper.openUrl("http://example.com/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/news", view.getDataString());
	}

	@Test
	public void deviceChecksGoByMakerModelAndTheSoundSettingsPage() {
		// With Amazon as the maker the device counts as a Kindle; with no HTC settings page
		// installed, the enhancer counts as available only on an HTC device, where starting it
		// opens the general settings page instead.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setModel("KFTT");
		assertTrue(GLHelper.RunsOnKindle());
		assertFalse(GLHelper.IsHtcSoundEnhancerAvailable());
		GLHelper.StartHtcSoundEnhancer();
		assertNull(shadowOf(game).getNextStartedActivity());
		ShadowBuild.setManufacturer("HTC");
		assertFalse(GLHelper.RunsOnKindle());
		assertTrue(GLHelper.IsHtcSoundEnhancerAvailable());
		GLHelper.StartHtcSoundEnhancer();
		assertEquals("android.settings.SETTINGS", shadowOf(game).getNextStartedActivity().getAction());

		// Once some package resolves the HTC settings action, the enhancer counts as available
		// even on an Amazon device, and starting it opens that page.
		Intent page = new Intent("com.htc.HtcSoundEnhancerSetting.ShowSettingPage");
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.htc";
		settings.activityInfo.name = "SoundEnhancer";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(page, settings);
		ShadowBuild.setManufacturer("Amazon");
		assertTrue(GLHelper.IsHtcSoundEnhancerAvailable());
		GLHelper.StartHtcSoundEnhancer();
		assertEquals(page.getAction(), shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void aGoogleAccountMeansTheUserIsLoggedIn() {
		// With no com.google account the user counts as logged out; adding one account flips the
		// check.
		assertFalse(SleepWalkerGameActivity.isUserLoggedIntoGoogle());
		shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
		assertTrue(SleepWalkerGameActivity.isUserLoggedIntoGoogle());
	}
}
