/*
 * Static helpers the auto-track hooks use to describe views: a screen name, an Activity title, a
 * resource id name, a path of class names with indices, and the visible text under a view.
 * traverseViewForFragment stores a fragment name as a tag on every view under the fragment's root.
 * getFragmentNameFromView reads that tag back by climbing parents, so getScreenNameFromView
 * prefers the fragment name and falls back to the Activity's class.
 */
package com.youzan.mobile.growinganalytics.auto;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.youzan.mobile.growinganalytics.R;

/**
 * View and Activity lookups for the auto-track hooks.
 */
public class AutoTrackUtils {

	private static final String SEPARATOR = "-";

	public static String getActivityTitle(Activity activity) {
		if (activity == null) {
			return null;
		}
		// A non-empty title wins. Otherwise the Activity's manifest label is used, and null if
		// that lookup throws.
		if (!TextUtils.isEmpty(activity.getTitle())) {
			return activity.getTitle().toString();
		}
		try {
			PackageManager pm = activity.getPackageManager();
			ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), 0);
			CharSequence label = info.loadLabel(pm);
			return label != null ? label.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static void traverseViewForFragment(String fragmentName, ViewGroup root) {
		// Every group and leaf gets the tag, and a view added later still finds it on an ancestor.
		root.setTag(R.id.auto_track_tag_view_fragment_name, fragmentName);
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				traverseViewForFragment(fragmentName, (ViewGroup) child);
			} else {
				child.setTag(R.id.auto_track_tag_view_fragment_name, fragmentName);
			}
		}
	}

	public static Activity getActivityFromView(View view) {
		return view == null ? null : getActivityFromContext(view.getContext());
	}

	public static Activity getActivityFromContext(Context context) {
		// Unwraps ContextWrapper layers until an Activity appears. An application context, or any
		// context that is not a wrapper, gives null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** Class names with the index among siblings, from the root down, e.g. "LinearLayout[0]/Button[1]". */
	public static String getViewPath(View view) {
		StringBuilder path = new StringBuilder();
		View current = view;
		while (current != null) {
			ViewParent parent = current.getParent();
			// A view whose parent is not a ViewGroup, such as the root, gets index 0.
			int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
			// Each step prepends, so the root ends up first, and a slash is added only when
			// something already follows.
			path.insert(0, current.getClass().getSimpleName() + "[" + index + "]" + (path.length() > 0 ? "/" : ""));
			current = parent instanceof View ? (View) parent : null;
		}
		return path.toString();
	}

	public static String getViewId(View view) {
		// A view without an id, or whose id has no resource entry, gives null.
		if (view == null || view.getId() == View.NO_ID) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return null;
		}
	}

	/** Appends the text of each text view under root, each followed by a separator. */
	public static String traverseView(StringBuilder builder, ViewGroup root) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			// Views that are invisible or gone are skipped, along with everything under them.
			if (child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof ViewGroup) {
				traverseView(builder, (ViewGroup) child);
			} else {
				CharSequence text = traverseViewOnly(child);
				if (!TextUtils.isEmpty(text)) {
					// The separator follows every piece, so two buttons give "OK-Cancel-".
					builder.append(text).append(SEPARATOR);
				}
			}
		}
		// The builder is shared through the recursion, so this returns everything appended so far.
		return builder.toString();
	}

	public static CharSequence traverseViewOnly(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText();
		}
		// A view that is not a TextView gives its content description, which may be null.
		return view.getContentDescription();
	}

	public static String getFragmentNameFromView(View view) {
		View current = view;
		while (current != null) {
			Object name = current.getTag(R.id.auto_track_tag_view_fragment_name);
			if (name instanceof String) {
				return (String) name;
			}
			// Climbing stops at the first parent that is not a View, and gives null if no tag was
			// found on the way.
			current = current.getParent() instanceof View ? (View) current.getParent() : null;
		}
		return null;
	}

	public static String getScreenNameFromView(Activity activity, View view) {
		String fragmentName = getFragmentNameFromView(view);
		if (!TextUtils.isEmpty(fragmentName)) {
			return fragmentName;
		}
		return activity != null ? activity.getClass().getCanonicalName() : null;
	}
}
