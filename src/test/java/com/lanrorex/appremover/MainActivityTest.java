/*
 * Checks MainActivity's app list, its size and date formatting, search filtering and uninstall
 * request in Robolectric. Each test writes APK files of a chosen size and modification time into a
 * temporary folder and registers them through Launcher.install. It then starts the activity with
 * start and compares the rows read by Launcher.rows against exact "name | date | version | size"
 * strings.
 */
package com.lanrorex.appremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Installs an app whose APK has this size and time; size < 0: no APK. */
	private void install(String packageName, String version, long time, long size, int flags)
			throws Exception {
		// The file is named after the package, so packages within one test need distinct names.
		File apk = new File(folder.getRoot(), packageName + ".apk");
		// With a negative size no file is written, so Launcher.install reads lastModified 0 from
		// the absent path, and the row is expected to show 0 Bytes and 1970-01-01 00:00.
		if (size >= 0) {
			try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
				// This extends the new file to exactly size bytes without writing any content.
				file.setLength(size);
			}
			// The time is set after the file is written, since writing would move its modification
			// time.
			apk.setLastModified(time);
		}
		Launcher.install(packageName + ":" + version + ":" + apk, flags);
	}

	private static List<String> rows(MainActivity activity) {
		return Launcher.rows(activity.findViewById(R.id.listview));
	}

	private static ActivityController<MainActivity> start() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void listShowsNonSystemAppsWithNameDateVersionAndSize() throws Exception {
		install("com.example.notes", "1.2", 86_400_000L, 100, 0);
		install("com.example.maps", "3.0", 1_700_000_000_000L, 2048, 0);
		// FLAG_SYSTEM marks the one app the list must leave out.
		install("com.example.system", "9", 0, 10, ApplicationInfo.FLAG_SYSTEM);

		List<String> rows = rows(start().get());

		assertTrue(rows.contains("com.example.notes | 1970-01-02 00:00 | 1.2 | 100 Bytes"));
		// 2048 / 1024 = 2, which is expected as "2 KB" with no decimals.
		assertTrue(rows.contains("com.example.maps | 2023-11-14 22:13 | 3.0 | 2 KB"));
		assertTrue(rows.stream().noneMatch(row -> row.startsWith("com.example.system")));
	}

	@Test
	public void sizesUseStrictLimitsAndAMissingApkIsZeroBytes() throws Exception {
		// Each size lies on or between unit limits. 1024 stays "1024 Bytes" and 1024 * 1024 stays
		// "1024 KB", so a larger unit applies only above its limit. 1572864 = 1.5 * 1024 * 1024,
		// and 3L << 29 = 1.5 * 1024^3.
		install("size.bytes", "1", 0, 1024, 0);
		install("size.kb", "1", 0, 1024 * 1024, 0);
		install("size.mb", "1", 0, 1572864, 0);
		install("size.gb", "1", 0, 3L << 29, 0);
		install("size.missing", "1", 0, -1, 0);

		List<String> rows = rows(start().get());

		// These are pairs of package suffix and expected size text, read two at a time below.
		String[] sizes = {"bytes", "1024 Bytes", "kb", "1024 KB", "mb", "1.5 MB", "gb", "1.5 GB",
				"missing", "0 Bytes"};
		for (int i = 0; i < sizes.length; i += 2) {
			assertTrue(rows.contains("size." + sizes[i] + " | 1970-01-01 00:00 | 1 | " + sizes[i + 1]));
		}
	}

	@Test
	public void tappingARowAsksTheSystemToUninstallItsPackage() throws Exception {
		install("com.example.notes", "1.2", 0, 100, 0);
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.listview);
		String row = "com.example.notes | 1970-01-01 00:00 | 1.2 | 100 Bytes";
		// The row's position is looked up by its text, not assumed to be 0.
		int position = rows(activity).indexOf(row);

		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		// The delete intent names the package as a "package:" URI.
		assertEquals("package:com.example.notes", intent.getDataString());

		shadowOf(activity.getPackageManager()).deletePackage("com.example.notes");
		// After the package is deleted, a pause and resume is expected to rebuild the list without
		// its row.
		controller.pause().resume();
		assertFalse(rows(activity).contains(row));
	}

	@Test
	public void typingInTheSearchFieldFiltersTheRowsAndClearingItBringsThemBack() throws Exception {
		install("com.example.notes", "1.2", 0, 100, 0);
		install("com.example.maps", "3.0", 0, 100, 0);
		MainActivity activity = start().get();
		EditText search = activity.findViewById(R.id.search);
		List<String> all = rows(activity);

		// Mixed case checks that matching ignores case; only the notes package contains the text.
		search.setText("NOTes");
		assertEquals(List.of("com.example.notes | 1970-01-01 00:00 | 1.2 | 100 Bytes"), rows(activity));

		// Clearing the text must restore the exact list captured before filtering, order included.
		search.setText("");
		assertEquals(all, rows(activity));
	}
}
