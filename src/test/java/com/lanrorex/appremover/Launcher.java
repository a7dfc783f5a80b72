/*
 * Runs MainActivity inside Robolectric so it can be driven from a terminal. main passes the app
 * specs through a system property to the one test, run. run installs each spec, starts the
 * activity and prints its rows. It then reads standard input: a number taps that row and prints
 * the intent it started, and any other line becomes the search text and reprints the rows.
 */
package com.lanrorex.appremover;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app with Robolectric as the device; see the README's Start. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	public static void main(String[] args) {
		// Robolectric loads this class again in its own class loader: a property carries the args.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// run splits this on newlines again; with no arguments the property is an empty string,
		// which splits to one empty entry that run skips.
		System.setProperty("launcher.apps", String.join("\n", args));
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		// Exit status is 1 when the test failed, after each failure's trace has gone to standard
		// error.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	static void install(String app, int flags) {
		// A spec is package:version:apkPath; the limit of 3 keeps later colons in the path, so
		// "a:1:C:/x.apk" gives the path "C:/x.apk". With fewer than two colons, parts[2] throws.
		String[] parts = app.split(":", 3);
		PackageInfo info = new PackageInfo();
		info.packageName = parts[0];
		info.versionName = parts[1];
		// A missing file gives 0 from lastModified.
		info.firstInstallTime = new File(parts[2]).lastModified();
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = parts[0];
		info.applicationInfo.sourceDir = parts[2];
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Each row as "name | date | version | size". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a new row for each position.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.appname) + " | " + text(row, R.id.appdate) + " | "
					+ text(row, R.id.appversion) + " | " + text(row, R.id.appsize));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void run() throws IOException {
		for (String app : System.getProperty("launcher.apps").split("\n")) {
			if (!app.isEmpty()) {
				install(app, 0);
			}
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		rows(list).forEach(System.out::println);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// Only all-digit lines are taps; any other line, an empty one included, replaces the
			// search text, so an empty line clears the filter.
			if (line.matches("\\d+")) {
				int row = Integer.parseInt(line);
				list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
				// This is null if the tap started no activity, and the next line then throws.
				Intent intent = shadowOf(activity).getNextStartedActivity();
				System.out.println(intent.getAction() + " " + intent.getData());
			} else {
				((EditText) activity.findViewById(R.id.search)).setText(line);
				rows(list).forEach(System.out::println);
			}
		}
	}
}
