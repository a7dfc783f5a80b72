/*
 * Supplies one row per installed package to a list view and narrows the rows by a search string.
 * The constructor keeps the caller's list as the shown list and copies its entries into a second
 * list. filter() empties the shown list, refills it from that copy and asks the view to redraw.
 * getView() fills each row with icon, label, install time, version and file size, and tags the row
 * with the package name so a click handler can read it.
 */
package com.lanrorex.appremover;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Backs the list with installed packages. packageList is what the list shows, and allPackages is the
 * full set that filter() rebuilds it from.
 */
public class ApplicationAdapter extends BaseAdapter {

	PackageManager packageManager;
	Activity context;
	List<PackageInfo> packageList;
	private List<PackageInfo> allPackages;

	public ApplicationAdapter(Activity context,
			List<PackageInfo> applications, PackageManager packageManager) {

		this.context = context;
		// The caller's list itself is stored, not a copy, so clearing and refilling it in filter()
		// changes the caller's list too.
		this.packageList = applications;
		this.packageManager = packageManager;
		allPackages = new ArrayList<PackageInfo>();
		// The copy is taken only here, so filter() can only bring back packages that were in the
		// list at construction.
		this.allPackages.addAll(packageList);

	}

	@Override
	public int getCount() {

		return packageList.size();
	}

	@Override
	public Object getItem(int position) {
		return packageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A new row is inflated only when no recycled row is offered; a recycled row's views are
		// overwritten below.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.listview_items, null);
		}

		PackageInfo packageInfo = (PackageInfo) getItem(position);

		if (null != packageInfo) {
			TextView appName = rowView.findViewById(R.id.appname);
			TextView appdate = rowView.findViewById(R.id.appdate);
			TextView appversion = rowView.findViewById(R.id.appversion);
			TextView appsize = rowView.findViewById(R.id.appsize);
			ImageView iconview = rowView.findViewById(R.id.appicon);

			iconview.setImageDrawable(packageManager
					.getApplicationIcon(packageInfo.applicationInfo));
			appName.setText(packageManager.getApplicationLabel(
					packageInfo.applicationInfo).toString());
			appdate.setText(formatDate(packageInfo.firstInstallTime));
			appversion.setText(packageInfo.versionName);
			// A row click reads this tag to learn which package to act on.
			rowView.setTag(packageInfo.packageName);
			// The size is the length of the package's source file on disk, and it is measured
			// again each time the row is drawn.
			appsize.setText(calculateSize(packageInfo.applicationInfo.sourceDir));


		}
		return rowView;
	}

	private String calculateSize(String path)
	{
		double currentsize=0;
		String unit="Bytes";
		File file = new File(path);
		// If the file is missing, the initial values stay and the result is "0 Bytes".
		if (file.exists()) {
			double bytes = file.length();
			// Each test is strictly greater, so exactly 1024 bytes stays "1024 Bytes", while 1536
			// bytes becomes 1536/1024 = 1.5 and prints "1.5 KB".
			if (bytes > 1024 * 1024 * 1024) {// GB
				currentsize = bytes / (1024 * 1024 * 1024);
				unit = "GB";
			} else if (bytes > 1024 * 1024) {//MB

				currentsize = bytes / (1024 * 1024);
				unit = "MB";
			} else if (bytes > 1024) {//KB
				currentsize = bytes / (1024);
				unit = "KB";
			} else {//Bytes
				currentsize = bytes;}
			}
		// At most two decimals are kept and trailing zeros are dropped: 1,536,000 bytes /
		// 1,048,576 ≈ 1.4648 prints "1.46 MB".
		DecimalFormat df = new DecimalFormat("###.##");
		return (df.format(currentsize) + " " + unit);
		}

	// Filters the list by the label of each application
	public void filter(String charText) {
		// The labels are lowercased the same way below, which makes the match case-insensitive.
		charText = charText.toLowerCase(Locale.getDefault());
		// Every call starts empty and rebuilds from allPackages, so a shorter query after a longer
		// one gets its entries back.
		packageList.clear();
		if (charText.length() == 0) {
			packageList.addAll(allPackages);
		}
		else
		{
			for (PackageInfo pi : allPackages) 
			{
				// Matches the shown label, lowercased in the default locale.
				if (packageManager.getApplicationLabel(pi.applicationInfo).toString().toLowerCase(Locale.getDefault())
							.contains(charText)) 
					{
						packageList.add(pi);
					}
			}
		}
		notifyDataSetChanged();
	}

	/* Format the timestamp as a date */
	private String formatDate(long datetimestamp)
	{
		// The timestamp is in milliseconds since the epoch and is formatted in the device's
		// default time zone with a 24-hour clock.
		Date date = new Date(datetimestamp);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return (formatter.format(date));
	}

}
