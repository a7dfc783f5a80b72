package com.lanrorex.appremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Installs a package whose APK is a file of the given size, or a missing file when size < 0. */
	private void install(String packageName, String version, long installTime, long size, int flags)
			throws Exception {
		File apk = new File(folder.getRoot(), packageName + ".apk");
		if (size >= 0) {
			try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
				file.setLength(size);
			}
		}
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.firstInstallTime = installTime;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = apk.getPath();
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Each row as "name | date | version | size", read from its views. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.appname) + " | " + text(row, R.id.appdate) + " | "
					+ text(row, R.id.appversion) + " | " + text(row, R.id.appsize));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void listShowsNonSystemAppsWithNameDateVersionAndSize() throws Exception {
		install("com.example.notes", "1.2", 86_400_000L, 100, 0);
		install("com.example.maps", "3.0", 1_700_000_000_000L, 2048, 0);
		install("com.example.system", "9", 0, 10, ApplicationInfo.FLAG_SYSTEM);

		List<String> rows = rows(start().findViewById(R.id.listview));

		assertTrue(rows.toString(), rows.contains("com.example.notes | 1970-01-02 00:00 | 1.2 | 100 Bytes"));
		assertTrue(rows.toString(), rows.contains("com.example.maps | 2023-11-14 22:13 | 3.0 | 2 KB"));
		assertTrue(rows.toString(), rows.stream().noneMatch(row -> row.startsWith("com.example.system")));
	}

	@Test
	public void sizesUseStrictLimitsAndAMissingApkIsZeroBytes() throws Exception {
		install("size.bytes", "1", 0, 1024, 0);
		install("size.kb", "1", 0, 1024 * 1024, 0);
		install("size.mb", "1", 0, 1572864, 0);
		install("size.gb", "1", 0, 3L << 29, 0);
		install("size.missing", "1", 0, -1, 0);

		List<String> rows = rows(start().findViewById(R.id.listview));

		for (String row : new String[] {"size.bytes | 1970-01-01 00:00 | 1 | 1024 Bytes",
				"size.kb | 1970-01-01 00:00 | 1 | 1024 KB", "size.mb | 1970-01-01 00:00 | 1 | 1.5 MB",
				"size.gb | 1970-01-01 00:00 | 1 | 1.5 GB", "size.missing | 1970-01-01 00:00 | 1 | 0 Bytes"}) {
			assertTrue(rows.toString(), rows.contains(row));
		}
	}

	@Test
	public void tappingARowAsksTheSystemToUninstallItsPackage() throws Exception {
		install("com.example.notes", "1.2", 0, 100, 0);
		MainActivity activity = start();
		ListView list = activity.findViewById(R.id.listview);
		int position = rows(list).indexOf("com.example.notes | 1970-01-01 00:00 | 1.2 | 100 Bytes");

		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.example.notes", intent.getDataString());
	}

	@Test
	public void typingInTheSearchFieldFiltersTheRowsAndClearingItBringsThemBack() throws Exception {
		install("com.example.notes", "1.2", 0, 100, 0);
		install("com.example.maps", "3.0", 0, 100, 0);
		MainActivity activity = start();
		ListView list = activity.findViewById(R.id.listview);
		EditText search = activity.findViewById(R.id.search);
		List<String> all = rows(list);

		search.setText("NOTes");
		assertEquals(List.of("com.example.notes | 1970-01-01 00:00 | 1.2 | 100 Bytes"), rows(list));

		search.setText("");
		assertEquals(all, rows(list));
	}
}
