/*
 * Checks GLHelper's purchase calls with no delegate, with the Google Play delegate chosen when no
 * installer is set, and with the Samsung Apps delegate chosen when the Samsung store's package is
 * the installer. Purchase answers end up as addItemToInAppValidationQueue calls, which
 * validationQueue reads back from the GameLib log after running the tasks waiting on the main
 * thread.
 */
package com.android.Game11Bits;

import static com.android.Game11Bits.MainActivityTest.logsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchasesTest {
	private ActivityController<SleepWalkerGameActivity> startGame(String installer) throws Exception {
		// The installer is set before the game starts; null leads to Google Play and the Samsung
		// store's package leads to the Samsung delegate, as the tests below show.
		RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.landevel.SleepwalkersJourneyHD", installer);
		ActivityController<SleepWalkerGameActivity> game = MainActivityTest.startGame();
		ShadowLog.clear();
		return game;
	}

	private static String validationQueue() {
		// Runs the queued main-looper tasks first, because answers are posted there rather than
		// given at once.
		shadowOf(Looper.getMainLooper()).idle();
		// With (?m), ^ matches at the start of each line, so the negative lookahead removes every
		// line not beginning with the method name; cutting the name leaves, for example, "(gem, 1,
		// false)".
		return logsOf("GameLib").replaceAll("(?m)^(?!addItemToInAppValidationQueue).*\n", "")
				.replace("addItemToInAppValidationQueue", "");
	}

	@Test
	public void withoutADelegateEachCallAnswersUnavailable() {
		// With a null delegate every call does nothing: the booleans come back false and the
		// strings null.
		GLHelper.setInAppDelegate(null);
		GLHelper.downloadProductInfo(new String[] { "gem" });
		GLHelper.restoreTransactions();
		GLHelper.confirmPurchase("gem");

		assertFalse(GLHelper.areInAppPurchasesAvailable());
		assertFalse(GLHelper.isProductInfoReady());
		assertFalse(GLHelper.requestPurchase("gem"));
		assertNull(GLHelper.getProductPrice("gem"));
		assertNull(GLHelper.getDefaultCurrency());
	}

	@Test
	public void googlePlayAnswersAPurchaseUnpaidAndReachesConfirmAndRestore() throws Exception {
		startGame(null);

		assertTrue(GLHelper.areInAppPurchasesAvailable());
		assertTrue(GLHelper.requestPurchase("gem"));
		// Google Play's answer queues the product id as the transaction id too, with success
		// false.
		assertEquals("(gem, gem, false)\n", validationQueue());
		GLHelper.confirmPurchase("order1");
		assertTrue(logsOf("BillingService").contains("confirmNotifications [order1]"));
		GLHelper.restoreTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logsOf("GooglePlayPurchaseDelegate").contains("completed RestoreTransactions request"));
	}

	@Test
	public void googlePlayHearsNoAnswerWhileStopped() throws Exception {
		ActivityController<SleepWalkerGameActivity> game = startGame(null);
		// While the activity is stopped the delegate hears no answer, so nothing is queued; after
		// restart a purchase is answered again.
		game.pause().stop();
		GLHelper.requestPurchase("gem");
		assertEquals("", validationQueue());

		game.restart();
		GLHelper.requestPurchase("gem");
		assertEquals("(gem, gem, false)\n", validationQueue());
	}

	@Test
	public void samsungPricesAndBuysByGameIdAndIgnoresLateAnswers() throws Exception {
		// catalogue is static, so it is cleared of items left by earlier tests.
		Plasma.catalogue.clear();
		Plasma.catalogue.add(new ItemInformation("000001", "gem", 0.99, "$", true));
		Plasma.catalogue.add(new ItemInformation("000002", "gold", 1.5, "zł", false));
		SleepWalkerGameActivity game = startGame("com.sec.android.app.samsungapps").get();

		// No price is known until downloadProductInfo has run.
		assertFalse(GLHelper.isProductInfoReady());
		GLHelper.downloadProductInfo(new String[] { "gem", "gold" });
		assertTrue(GLHelper.isProductInfoReady());
		// The item's last flag puts the currency before the amount (true) or after it (false); the
		// amount always has two decimals and the string ends in a NUL character.
		assertEquals("$0.99\0", GLHelper.getProductPrice("gem"));
		assertEquals("1.50zł\0", GLHelper.getProductPrice("gold"));
		// An id that is not in the catalogue has no price and cannot be bought.
		assertNull(GLHelper.getProductPrice("silver"));
		assertFalse(GLHelper.requestPurchase("silver"));

		assertTrue(GLHelper.requestPurchase("gem"));
		assertTrue(GLHelper.requestPurchase("gold"));
		// Plasma is asked by catalogue id, 000002 for gold, with a request number that counts up,
		// 1 for gem and 2 for gold, and that number is queued as the transaction id.
		assertTrue(logsOf("Plasma").contains("purchase 2 of 000002"));
		assertEquals("(gem, 1, false)\n(gold, 2, false)\n", validationQueue());

		// Takes the private listener to replay the answer for request 1, which has already been
		// reported; it must queue nothing.
		Field listener = SamsungAppsPurchaseDelegate.class.getDeclaredField("mPlasmaListener");
		listener.setAccessible(true);
		ShadowLog.clear();
		((PlasmaListener) listener.get(game.mPurchaseDelegate)).onPurchaseItemFinished(1, 0, null);
		assertEquals("", validationQueue());
	}
}
