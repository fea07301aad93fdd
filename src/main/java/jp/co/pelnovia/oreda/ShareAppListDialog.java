/*
 * Builds a share dialog listing the activities that can handle a given intent, with Twitter first,
 * then Twicca, then the rest by package name. Each row shows the app's icon and label. Tapping a
 * row copies the original intent, aims the copy at that row's activity, and passes it to the
 * caller's Listener, which is responsible for starting it.
 */
package jp.co.pelnovia.oreda;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareAppListDialog
{
	/**
	 * Not instantiable; use the static create method.
	 */
	private ShareAppListDialog()
	{
	}

	public static AlertDialog create(Context context, Intent intent, final Listener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("シェア");

		AppListAdapter adapter = new AppListAdapter(context, intent);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				AlertDialog d = (AlertDialog)dialog;
				// Fetches the adapter from the list view, which holds the same adapter set on the
				// builder above.
				AppListAdapter a = (AppListAdapter)d.getListView().getAdapter();

				Intent i = a.createIntentFromPosition(which);
				// With a null listener, a tap only closes the dialog.
				if (listener != null)
				{
					listener.onClick(i);
				}
			}
		});

		return builder.create();
	}

	public static class AppListAdapter extends ArrayAdapter<ResolveInfo>
	{
		private final Intent intent;
		private final PackageManager pm;

		public AppListAdapter(Context context, Intent intent)
		{
			// The title id lets the base getView bind text into the app_info row, and the
			// overridden getView then replaces that text with the app label.
			super(context, R.layout.app_info, R.id.title);
			this.intent = intent;
			pm = context.getPackageManager();

			// Flags of 0 return every matching activity; an empty result gives an empty dialog.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			Collections.sort(list, new Comparator<ResolveInfo>()
			{
				@Override
				public int compare(ResolveInfo lhs, ResolveInfo rhs)
				{
					String lPackageName = lhs.activityInfo.packageName;
					String rPackageName = rhs.activityInfo.packageName;

					// Twitter, Twiccaは上位に表示
					int ret;
					// Checking equality first keeps compare(x, x) at 0. Example: com.b,
					// jp.r246.twicca, com.twitter.android, com.a sorts to com.twitter.android,
					// jp.r246.twicca, com.a, com.b.
					if(lPackageName.equals(rPackageName))
					{
						ret = 0;
					}
					else if(lPackageName.equalsIgnoreCase("com.twitter.android"))
					{
						ret = -1;
					}
					else if(rPackageName.equalsIgnoreCase("com.twitter.android"))
					{
						ret = 1;
					}
					else if(lPackageName.equalsIgnoreCase("jp.r246.twicca"))
					{
						ret = -1;
					}
					else if(rPackageName.equalsIgnoreCase("jp.r246.twicca"))
					{
						ret = 1;
					}
					else
					{
						ret = lPackageName.compareTo(rPackageName);
					}
					return ret;
				}
			});

			for (ResolveInfo item : list)
			{
				add(item);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			// A freshly inflated row has no tag, so the Holder is created once per row view and
			// reused after that.
			Holder holder = (Holder)v.getTag();
			if (holder == null)
			{
				holder = new Holder(v);
				v.setTag(holder);
			}

			ResolveInfo ri = getItem(position);
			// The icon and label are loaded from the PackageManager each time a row is bound.
			holder.icon.setImageDrawable(ri.loadIcon(pm));
			holder.title.setText(ri.loadLabel(pm));
			return v;
		}

		public Intent createIntentFromPosition(int position)
		{
			ResolveInfo ri = getItem(position);
			return createIntentFromResolveInfo(ri);
		}

		public Intent createIntentFromResolveInfo(ResolveInfo ri)
		{
			Intent result;
			if (ri == null)
			{
				result = null;
			}
			else
			{
				// The copy keeps the original action and extras. setComponent makes it explicit,
				// and setFlags replaces any flags the original intent carried.
				result = new Intent(intent);
				result.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
				result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}

			return result;
		}

		public static class Holder
		{
			public final ImageView icon;
			public final TextView title;

			public Holder(View v)
			{
				icon = (ImageView)v.findViewById(R.id.icon);
				title = (TextView)v.findViewById(R.id.title);
			}
		}
	}

	/**
	 * Receives the explicit intent for the chosen app, or null if the chosen row's item is null.
	 */
	public interface Listener
	{
		void onClick(Intent i);
	}
}
