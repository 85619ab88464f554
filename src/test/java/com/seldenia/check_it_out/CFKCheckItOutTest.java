/*
 * Drives CFKCheckItOut's static entry points the way the engine calls them, then checks the
 * results through PlatformServer's records, the [CIO] log tag, started intents, alert dialogs and
 * Robolectric's process shadow. Every test begins in setUp, which launches the game through Host,
 * clears the server, sets the account qkn2001 and waits until logged out, so no test inherits
 * another's sign-in. Sign-in is asynchronous: the tests follow each sign-in request with
 * SignInPage.load() and then let Host.until pump the main looper until the expected state or log
 * line appears. The community-app paths depend on whether installCommunityApp has registered the
 * package in the shadow package manager.
 */
package com.seldenia.check_it_out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.briveno.qknplatform.GameSDK;
import com.briveno.qknplatform.SignInPage;
import com.briveno.qknplatform.base.ISDKListener;
import com.briveno.qknplatform.entity.OAuthInfo;
import com.briveno.qknplatform.entity.User;
import com.elrevia.cnavi.CITY_JOY_FULL.CITY_JOY_FULL_CM;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import standin.Engine;
import standin.PlatformServer;
import support.Host;

/** The platform calls as the game's engine makes them, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CFKCheckItOutTest {
	/**
	 * Account id that setUp gives the server; the tests compare _UerID, score lists and the
	 * ranking against it.
	 */
	private static final String USER = "qkn2001";
	/**
	 * Package name of the community app: installCommunityApp registers it, and
	 * assertOpensCommunityApp expects intents aimed at it.
	 */
	private static final String QKN = "com.briveno.qiekenao";
	/**
	 * Activity from Host.startGame, passed as the Activity to direct GameSDK calls and given the
	 * back key in confirmScoreDialog.
	 */
	private CITY_JOY_FULL_CM game;

	/**
	 * Order matters: reset must come before setAccount, because reset restores the default
	 * account, and waiting for "logout success" ensures the logout has finished before the test
	 * body runs.
	 */
	@Before
	public void setUp() {
		game = Host.startGame().get();
		PlatformServer.reset();
		PlatformServer.setAccount(USER, "Eraser");
		CFKCheckItOut.LogOut();
		Host.until(() -> logged("logout success"), "signed out");
	}

	/**
	 * Matches by substring, so "submitScore Success500" would also match a message holding
	 * "Success5000".
	 */
	private static boolean logged(String text) {
		return ShadowLog.getLogsForTag("[CIO]").stream().anyMatch(l -> l.msg.contains(text));
	}

	/**
	 * The account signed in is whichever one PlatformServer.setAccount set last.
	 */
	private static void signIn() throws Exception {
		CFKCheckItOut.LogIn();
		SignInPage.load();
		Host.until(() -> CFKCheckItOut.IsLogin() == 1, "signed in");
	}

	/**
	 * Registers QKN with the given versionCode in Robolectric's package manager, so isInstall and
	 * the community-app paths see it as installed; every test passes 4.
	 */
	private static void installCommunityApp(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = QKN;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = QKN;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Each call consumes one recorded start and gives null when none is queued.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * details is true where a client_id extra is expected (game details) and false where it must
	 * be absent (more games).
	 */
	private static void assertOpensCommunityApp(boolean details) {
		Intent intent = nextStarted();
		assertEquals(QKN, intent.getPackage());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(details, intent.hasExtra("client_id"));
	}

	@Test
	public void logInKeepsTheUser() throws Exception {
		signIn();
		assertEquals(USER, CFKCheckItOut._UerID);
	}

	/**
	 * Both ways out of sign-in must leave IsLogin at 0, even after an earlier successful sign-in.
	 */
	@Test
	public void refusedOrCancelledSignInIsNotLoggedIn() throws Exception {
		signIn();
		// With a null account the server redirects to cancel_oauth, which the loaded page then
		// contains.
		PlatformServer.setAccount(null, null);
		CFKCheckItOut.LogIn();
		assertTrue(SignInPage.load().contains("cancel_oauth"));
		Host.until(() -> CFKCheckItOut.IsLogin() == 0, "refused");

		// Restores the account and signs in again, so the cancel case also starts from IsLogin 1.
		PlatformServer.setAccount(USER, "Eraser");
		signIn();
		CFKCheckItOut.LogIn();
		// Cancelling the sign-in dialog instead of loading the page is the second refusal path.
		SignInPage.dialog().cancel();
		Host.until(() -> CFKCheckItOut.IsLogin() == 0, "cancelled");
	}

	@Test
	public void logOutDropsTheToken() throws Exception {
		signIn();
		CFKCheckItOut.LogOut();
		Host.until(() -> CFKCheckItOut.IsLogin() == 0, "signed out");
		// A one-slot array lets the anonymous listener report back; any error code ends the wait,
		// which shows the server no longer accepts the token.
		String[] error = new String[1];
		GameSDK.getInstance().isLoginAndNoExpires(game, new ISDKListener<OAuthInfo>() {
			public void onSuccess(OAuthInfo t) {
			}

			public void onError(String code) {
				error[0] = code;
			}
		});
		Host.until(() -> error[0] != null, "refusal");
	}

	@Test
	public void submittedScoresMakeTheRanking() throws Exception {
		signIn();
		CFKCheckItOut.SubmitScore(500);
		Host.until(() -> logged("submitScore Success500"), "score sent");
		// Switching the account makes LoginAtSubmitScore sign in as qkn2002 before sending 700;
		// SignInPage.load completes that sign-in.
		PlatformServer.setAccount("qkn2002", "Other");
		CFKCheckItOut.LoginAtSubmitScore(700);
		SignInPage.load();
		Host.until(() -> logged("submitScore Success700"), "sign-in and score");
		CFKCheckItOut.SubmitScoreExit(650);
		Host.until(() -> logged("submitScore Success650"), "score sent at exit");
		// The server keeps each user's scores in the order they were sent.
		assertEquals(Arrays.asList(700, 650), PlatformServer.scoresOf("qkn2002"));

		List<List<User>> ranking = new java.util.ArrayList<>();
		// The ranking that comes back sorts users by best score: qkn2002 with 700 comes first and
		// qkn2001 with 500 second.
		GameSDK.getInstance().submitScore(game, 100, 1, 20, new ISDKListener<List<User>>() {
			public void onSuccess(List<User> list) {
				ranking.add(list);
			}

			public void onError(String code) {
			}
		});
		Host.until(() -> !ranking.isEmpty(), "ranking");
		assertEquals("qkn2002", ranking.get(0).get(0).userid);
		assertEquals(700, ranking.get(0).get(0).maxscore);
		assertEquals(500, ranking.get(0).get(1).maxscore);
	}

	@Test
	public void checkedScoreIsSentOnlyWhenNotBelowTheBest() throws Exception {
		installCommunityApp(4);
		signIn();
		CFKCheckItOut.SubmitScore(500);
		Host.until(() -> logged("submitScore Success500"), "first score");
		// 300 is below the best of 500, so nothing is sent and the check logs the best score, 500.
		CFKCheckItOut.CheckScoreSubmit(300);
		Host.until(() -> logged("check score : 500"), "lower score checked");
		// 800 is not below the best of 500, so it is sent.
		CFKCheckItOut.CheckScoreSubmit(800);
		Host.until(() -> logged("submitScore Success800"), "higher score");
		// Clears earlier kills, so the wait below sees only this exit.
		ShadowProcess.clearKilledProcesses();
		CFKCheckItOut.CheckScoreSubmitExit(900);
		Host.until(() -> ShadowProcess.wasKilled(Process.myPid()), "exit");
		// The kill is awaited first; by then the 900 must already have been sent.
		assertTrue("the game exits once the score is sent", logged("submitScore Success900"));
		assertEquals(Arrays.asList(500, 800, 900), PlatformServer.scoresOf(USER));
		assertOpensCommunityApp(true);
		ShadowProcess.clearKilledProcesses();
		// 100 is below the best of 900: the game still exits, but the score list is unchanged.
		CFKCheckItOut.CheckScoreSubmitExit(100);
		Host.until(() -> ShadowProcess.wasKilled(Process.myPid()), "exit below the best");
		assertEquals(Arrays.asList(500, 800, 900), PlatformServer.scoresOf(USER));

		// Once signed out, GetScore is expected to fail with not_login.
		CFKCheckItOut.LogOut();
		CFKCheckItOut.GetScore();
		Host.until(() -> logged("onError,code=not_login"), "score refused when signed out");
	}

	@Test
	public void expiredTokenIsNotLoggedIn() throws Exception {
		// Tokens now last 60 seconds from sign-in.
		PlatformServer.setTokenLifetime(60);
		signIn();
		// 59 of the 60 seconds have passed, so CheckLoginAndNoExpires must still succeed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		CFKCheckItOut.CheckLoginAndNoExpires();
		Host.until(() -> logged("isLoginAndNoExpires Success"), "token in force");
		// Two more seconds make 61, past the lifetime, so the check must drop the sign-in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		CFKCheckItOut.CheckLoginAndNoExpires();
		Host.until(() -> CFKCheckItOut.IsLogin() == 0, "token expired");
		// A score sent after expiry is refused and never recorded.
		CFKCheckItOut.SubmitScore(100);
		Host.until(() -> logged("submitScore onError"), "expired token refused");
		assertTrue(PlatformServer.scoresOf(USER).isEmpty());
	}

	@Test
	public void gameDetailsAndMoreGamesOpenTheCommunityApp() {
		installCommunityApp(4);
		CFKCheckItOut.ViewGameDetails();
		assertOpensCommunityApp(true);
		CFKCheckItOut.ViewMoreGame();
		assertOpensCommunityApp(false);
		// With the app installed, no install prompt appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void payIsRefusedUntilPaid() throws Exception {
		signIn();
		// The server refuses while setPaid is false and records no order.
		CFKCheckItOut.Pay();
		Host.until(() -> logged("pay Error error_code:unpaid"), "unpaid");
		assertTrue(PlatformServer.paidOrders().isEmpty());
		PlatformServer.setPaid(true);
		CFKCheckItOut.Pay();
		// QKN1 comes from the server numbering paid orders by their count, and this is the first.
		Host.until(() -> logged("pay success :>QKN1"), "paid");
		assertEquals(Arrays.asList("103875-20131030-151459253-90"), PlatformServer.paidOrders());
	}

	@Test
	public void missingCommunityAppIsDownloadedAndInstalled() throws Exception {
		// No package is installed yet, so isInstall reports 0.
		assertEquals(0, CFKCheckItOut.isInstall());
		// WaitInstall runs on its own thread, as the engine would call it; the later checks show
		// that it blocks until the package appears.
		Thread engine = new Thread(CFKCheckItOut::WaitInstall);
		engine.start();
		CFKCheckItOut.ViewMoreGame();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("切克闹游戏社区"));
		// Confirming the prompt starts the download; the install intent arrives later, so it is
		// polled for below.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The assignment inside the condition keeps the first non-null intent for the checks that
		// follow.
		Host.until(() -> (install[0] = nextStarted()) != null, "install request");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The server's package is a stored zip entry of 8192 bytes plus zip headers, so a complete
		// download is over 8192 bytes.
		assertTrue(new File(install[0].getData().getPath()).length() > 8192);
		// WaitInstall is still blocked after the download and before the package is installed.
		assertTrue(engine.isAlive());
		// Installing the package lets WaitInstall return within the 5-second join.
		installCommunityApp(4);
		engine.join(5000);
		assertFalse(engine.isAlive());
		assertEquals(1, CFKCheckItOut.isInstall());
	}

	@Test
	public void changeNextRunsOnlyWhenTheTaskStillMatches() throws Exception {
		// Only the difference is compared, so runs counted before this test don't matter.
		int runs = Engine.changeTaskRuns();
		// Task title 9 differs from the 7 passed to LogInOKChangeNext, so after sign-in the
		// change-task action must not run.
		CFKCheckItOut.ChangeTaskTitleJNI(9, 0);
		CFKCheckItOut.LogInOKChangeNext(7, 8, 0);
		SignInPage.load();
		Host.until(() -> CFKCheckItOut.IsLogin() == 1, "signed in");
		assertEquals(runs, Engine.changeTaskRuns());

		// The title now matches 7, so the action runs once and logs OK RUN.
		CFKCheckItOut.ChangeTaskTitleJNI(7, 0);
		CFKCheckItOut.LogInOKChangeNext(7, 8, 0);
		SignInPage.load();
		Host.until(() -> logged("OK RUN"), "task continued");
		assertEquals(runs + 1, Engine.changeTaskRuns());
	}

	@Test
	public void logInThenGameDetails() throws Exception {
		installCommunityApp(4);
		CFKCheckItOut.LogInOKViewGameDetails();
		SignInPage.load();
		Host.until(() -> logged("[1]login success"), "signed in");
		assertOpensCommunityApp(true);
	}

	@Test
	public void backKeySubmitsOnlyAboveTheMaxScore() throws Exception {
		installCommunityApp(4);
		signIn();
		// A score of 1000 equals the max score, so the back-key flow exits without sending; 1200
		// is above it and is sent before the exit.
		CFKCheckItOut.SetMaxScore(1000);
		Engine.setScore(1000);
		confirmScoreDialog();
		// No wait precedes this check, so the exit must happen within the click and the single
		// looper idle.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		Engine.setScore(1200);
		confirmScoreDialog();
		Host.until(() -> logged("submitScore Success1200"), "score above the maximum");
		// Only 1200 was recorded; the 1000 never reached the server.
		assertEquals(Arrays.asList(1200), PlatformServer.scoresOf(USER));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/**
	 * Presses back on the game, expects a dialog, confirms it with the positive button, then runs
	 * pending main-looper work once without waiting for network replies.
	 */
	private void confirmScoreDialog() {
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
