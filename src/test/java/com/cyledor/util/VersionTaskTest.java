/*
 * Exercises the update check and download against a local update server offering a 45000-byte
 * file, with external storage mounted by default. check rewrites a URL built by getVersionInstall
 * to reach that server, waits for a dialog or a toast and returns the dialog or null. download
 * confirms the dialog, runs the main looper and waits for the download thread. The handler records
 * install messages instead of passing them on, so tests can read the installed path.
 */
package com.cyledor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.UpdateServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class VersionTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity activity;
	private File apk;
	private UpdateServer server;
	/** Message 3's path: its System.exit(0) must not run in the test JVM. */
	private final List<String> installs = new ArrayList<>();
	private VersionHandler handler;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.setupActivity(Activity.class);
		apk = tmp.newFile("game.apk");
		// Nine bytes repeated 5000 times give a 45000-byte file.
		Files.write(apk.toPath(), "apk bytes".repeat(5000).getBytes());
		server = new UpdateServer(apk, "100097", 2, "0", "修复了一些问题");
		server.start();
		// Storage starts mounted; one test switches it to removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		handler = new VersionHandler(activity) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					installs.add((String) msg.obj);
				} else {
					super.handleMessage(msg);
				}
			}
		};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private AlertDialog check(String url) throws Exception {
		// Only the base address is swapped, so the path and query built by getVersionInstall stay
		// as they are.
		new VersionTask(url.replace("https://autoupdate.example/", server.url), activity, handler).execute();
		// An error answer shows a toast and no dialog, so either one ends the wait.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null || ShadowToast.getLatestToast() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void download(AlertDialog dialog) throws Exception {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the thread is joined.
		shadowOf(Looper.getMainLooper()).idle();
		// mThread is static, so it is the most recent download's thread; the join gives up after
		// 10 seconds.
		VersionTask.mThread.join(10000);
	}

	@Test
	public void checkUrlIsBuiltFromTheDevice() throws Exception {
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		info.versionName = "2.3";
		info.versionCode = 5;
		// Installing the edited info makes the package manager report version name 2.3 and code 5.
		shadowOf(activity.getPackageManager()).installPackage(info);
		String url = VersionTask.getVersionInstall(activity, "100097", "3", false);
		assertEquals("https://autoupdate.example/Common_AutoUpdate/checkUpdate/appid=100097&path=3&mac="
				+ VersionTask.getMacAddress(activity) + "&appversion=2.3&versionnow=5&nt=4&cc=CN", url);
		// With the last flag true, the given appid, path and mac are replaced by the fixed values
		// shown.
		assertTrue(VersionTask.getVersionInstall(activity, "7", "3", true).contains("appid=100097&path=999999&mac=02:00:00:00:00:01&"));
	}

	@Test
	public void newerVersionShowsUpdateDialog() throws Exception {
		AlertDialog dialog = check(VersionTask.getVersionInstall(activity, "", "", true));
		assertTrue(dialog.isShowing());
		// The dialog's message is the update text the server was given.
		assertEquals("修复了一些问题", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void errorStatusShowsToastFive() throws Exception {
		assertNull(check(VersionTask.getVersionInstall(activity, "555", "1", false)));
		// appid 555 is unknown to the server, so the answer is an error and only a toast appears.
		assertEquals("ErroCode为404,error info ：unknown appid 555", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmDownloadsCheckedApkAndInstallsIt() throws Exception {
		download(check(VersionTask.getVersionInstall(activity, "", "", true)));
		Await.until(() -> installs.size() == 1);
		File saved = new File(installs.get(0));
		// The saved name is the package name plus the version code 2.
		assertEquals(activity.getPackageName() + "_2.apk", saved.getName());
		// The saved file must equal the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void completeApkIsInstalledWithoutNewDownload() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "//apkPath//");
		dir.mkdirs();
		File saved = new File(dir, activity.getPackageName() + "_2.apk");
		// A complete copy is placed where a download would be saved, with an old timestamp.
		Files.copy(apk.toPath(), saved.toPath());
		saved.setLastModified(1000000L);
		download(check(VersionTask.getVersionInstall(activity, "", "", true)));
		Await.until(() -> installs.size() == 1);
		assertEquals(saved.getAbsolutePath(), installs.get(0));
		// The timestamp is unchanged, so the file was used as is and not written again.
		assertEquals(1000000L, saved.lastModified());
	}

	@Test
	public void downloadFailuresAreToasted() throws Exception {
		AlertDialog dialog = check(VersionTask.getVersionInstall(activity, "", "", true));
		// Changing the served file after the check makes the downloaded bytes disagree with the
		// md5 the check reported.
		Files.write(apk.toPath(), "another build".getBytes());
		download(dialog);
		Await.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("md5错误", ShadowToast.getTextOfLatestToast());

		ShadowAlertDialog.reset();
		ShadowToast.reset();
		// With storage removed the download stops before writing anything.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		download(check(VersionTask.getVersionInstall(activity, "", "", true)));
		Await.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("没有插入sd卡", ShadowToast.getTextOfLatestToast());
		// Neither failure may reach the install step.
		assertEquals(List.of(), installs);
	}
}
