/*
 * Turns host callbacks into analytics events: fragment lifecycle hooks, view clicks, radio group
 * changes, menu items, tab selection, expandable list clicks and adapter view item clicks. Each
 * hook first checks a static switch on AnalyticsAPI (isAutoTrackFragment for fragments,
 * isSendAutoEvent for the rest). It then collects string properties and sends one event through
 * the AnalyticsAPI chain buildEvent, pageType, params, track. Shared state is a static timestamp
 * table and per-view tags, used to drop repeats within 500 ms. onFragmentViewCreated tags views
 * with a fragment name, and the click hooks ask getFragmentNameFromView for a name to use as the
 * page type. Exceptions are printed and swallowed, so a failed event never reaches the host
 * callback.
 */
package com.youzan.mobile.growinganalytics.auto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.youzan.mobile.growinganalytics.AnalyticsAPI;
import com.youzan.mobile.growinganalytics.ITrackPage;
import com.youzan.mobile.growinganalytics.R;
import com.youzan.mobile.growinganalytics.enums.AutoEventEnum;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@Keep
public class AutoTrackHelper {
	/**
	 * Keys for the params map of each event; a fragment's getTrackParams may also supply keys of
	 * its own.
	 */
	private static final String PARAMS_SCREEN_NAME = "screen_name";
	private static final String PARAMS_PAGE_TITLE = "page_title";
	private static final String PARAMS_VIEW_CONTENT = "view_content";
	private static final String PARAMS_VIEW_TYPE = "view_type";
	private static final String PARAMS_VIEW_PATH = "view_path";
	private static final String PARAMS_VIEW_ID = "view_id";
	private static final String PARAMS_VIEW_LIST_POSITION = "view_list_position";
	private static final String PARAMS_ACTIVITY = "activity";

	public static final String PARAMS_TYPE = "type";
	public static final String PARAMS_PAGE_GROUP = "page_group";
	private static final String PARAMS_SHOW_TYPE = "show_type";

	/**
	 * Maps an object's hashCode to the time in milliseconds it was last seen by isDeBounceTrack.
	 * Menu item and tab tracking both use this one static table.
	 */
	private static final SparseArray<Long> eventTimestamp = new SparseArray<>();

	/**
	 * Reads a field declared on the object's runtime class only, since getDeclaredField does not
	 * search superclasses. On any of the four caught exceptions it prints the trace and returns
	 * null. A null object throws from getClass, which is outside the try.
	 */
	public static Object getFieldValue(final Object object, final String fieldName) {
		final Class<?> objectClass = object.getClass();
		try {
			final Field field = objectClass.getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(object);
		} catch (final SecurityException e) {
			e.printStackTrace();
		} catch (final NoSuchFieldException e) {
			e.printStackTrace();
		} catch (final IllegalArgumentException e) {
			e.printStackTrace();
		} catch (final IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	// True when the same object was tracked less than 500 ms ago
	private static boolean isDeBounceTrack(Object o) {
		long now = System.currentTimeMillis();
		Object timestamp = eventTimestamp.get(o.hashCode());
		boolean deBounce = timestamp != null && now - (long) timestamp < 500;
		// The time is stored even when the call is suppressed, so a steady stream keeps being
		// dropped: calls at 0, 300 and 700 ms give tracked, dropped (300 < 500), dropped (700 -
		// 300 = 400).
		eventTimestamp.put(o.hashCode(), now);
		return deBounce;
	}

	// Same as isDeBounceTrack, but keeps the last click time in the view's tag
	private static boolean isDeBounceTrackForView(View v) {
		long now = System.currentTimeMillis();
		// The tag is keyed by a resource id on the view itself, so each view instance has its own
		// debounce clock. A tag that is not numeric fails to parse below and counts as no recent
		// click.
		String tag = (String) v.getTag(R.id.auto_track_tag_view_onclick_timestamp);
		boolean deBounce = false;
		if (!TextUtils.isEmpty(tag)) {
			try {
				deBounce = now - Long.parseLong(tag) < 500;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Rewritten on every call, suppressed or not, as in isDeBounceTrack.
		v.setTag(R.id.auto_track_tag_view_onclick_timestamp, String.valueOf(now));
		return deBounce;
	}

	/**
	 * Records which fragment owns a newly created view hierarchy. A ViewGroup root goes to
	 * traverseViewForFragment; a single view gets the name in its tag directly. getName gives the
	 * binary name, e.g. Outer$Inner, while the events elsewhere use getCanonicalName. A null view
	 * takes the else branch and throws, which the catch absorbs.
	 */
	public static void onFragmentViewCreated(Object object, View view, Bundle savedInstanceState) {
		if (!AnalyticsAPI.isAutoTrackFragment) {
			return;
		}
		try {
			if (!(object instanceof Fragment)) {
				return;
			}
			Fragment fragment = (Fragment) object;
			String fragmentName = fragment.getClass().getName();
			if (view instanceof ViewGroup) {
				AutoTrackUtils.traverseViewForFragment(fragmentName, (ViewGroup) view);
			} else {
				view.setTag(R.id.auto_track_tag_view_fragment_name, fragmentName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void trackFragmentDestroy(Object object) {
		if (!AnalyticsAPI.isAutoTrackFragment) {
			return;
		}
		try {
			if (!(object instanceof Fragment)) {
				return;
			}
			Fragment fragment = (Fragment) object;
			fragment.getClass();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends an EnterPage event on resume only when the fragment is shown and its user-visible hint
	 * is true. For a child fragment the direct parent must pass the same two checks; grandparents
	 * are not inspected.
	 */
	public static void trackFragmentResume(Object object) {
		if (!AnalyticsAPI.isAutoTrackFragment) {
			return;
		}
		try {
			if (!(object instanceof Fragment)) {
				return;
			}
			Fragment fragment = (Fragment) object;
			Fragment parentFragment = fragment.getParentFragment();
			if (parentFragment == null) {
				if (!fragment.isHidden() && fragment.getUserVisibleHint()) {
					trackFragmentAppViewScreen(fragment, ShowType.RESUME);
				}
			} else {
				if (!fragment.isHidden() && fragment.getUserVisibleHint() && !parentFragment.isHidden() && parentFragment.getUserVisibleHint()) {
					trackFragmentAppViewScreen(fragment, ShowType.RESUME);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Covers pagers that flip the hint after resume: the event fires only if the fragment is
	 * already resumed and not hidden. A hint set before resume sends nothing here, and
	 * trackFragmentResume handles that case. For a child fragment the parent must also be visible,
	 * resumed and not hidden.
	 */
	public static void trackFragmentSetUserVisibleHint(Object object, boolean isVisibleToUser) {
		if (!AnalyticsAPI.isAutoTrackFragment) {
			return;
		}
		if (!(object instanceof Fragment)) {
			return;
		}
		Fragment fragment = (Fragment) object;
		Fragment parentFragment = fragment.getParentFragment();
		if (parentFragment == null) {
			if (isVisibleToUser && fragment.isResumed() && !fragment.isHidden()) {
				trackFragmentAppViewScreen(fragment, ShowType.USER_VISIBLE_HINT);
			}
		} else {
			if (isVisibleToUser && parentFragment.getUserVisibleHint() && fragment.isResumed() && parentFragment.isResumed() && !fragment.isHidden() && !parentFragment.isHidden()) {
				trackFragmentAppViewScreen(fragment, ShowType.USER_VISIBLE_HINT);
			}
		}
	}

	/**
	 * Fires only when the fragment becomes shown (hidden is false), not when it is hidden. The
	 * fragment must also be resumed with a true hint, and for a child fragment so must a shown
	 * parent.
	 */
	public static void trackOnHiddenChanged(Object object, boolean hidden) {
		if (!AnalyticsAPI.isAutoTrackFragment) {
			return;
		}
		if (!(object instanceof Fragment)) {
			return;
		}
		Fragment fragment = (Fragment) object;
		Fragment parentFragment = fragment.getParentFragment();
		if (parentFragment == null) {
			if (!hidden && fragment.isResumed() && fragment.getUserVisibleHint()) {
				trackFragmentAppViewScreen(fragment, ShowType.HIDDEN_CHANGED);
			}
		} else {
			if (!hidden && !parentFragment.isHidden() && fragment.isResumed() && parentFragment.isResumed() && fragment.getUserVisibleHint() && parentFragment.getUserVisibleHint()) {
				trackFragmentAppViewScreen(fragment, ShowType.HIDDEN_CHANGED);
			}
		}
	}

	/**
	 * Builds the EnterPage event shared by the three fragment hooks, which differ only in
	 * show_type. The page type is ITrackPage.getPageName, or the canonical class name when that is
	 * null; an anonymous class has no canonical name, so it can still be null.
	 */
	private static void trackFragmentAppViewScreen(Fragment fragment, String showType) {
		try {
			String screenUrl = null;
			if (fragment instanceof ITrackPage) {
				screenUrl = ((ITrackPage) fragment).getPageName();
			}
			if (screenUrl == null) {
				screenUrl = fragment.getClass().getCanonicalName();
			}
			final Map<String, String> properties = new HashMap<>();
			properties.put(PARAMS_TYPE, "fragment");
			properties.put(PARAMS_SHOW_TYPE, showType);

			// An ITrackPage fragment takes precedence over a @Page annotation for page_group. Its
			// getTrackParams entries are added after type, show_type and page_group, so they can
			// overwrite those keys. page_title and activity are put afterwards and so win over
			// them.
			Page page = fragment.getClass().getAnnotation(Page.class);
			if (fragment instanceof ITrackPage) {
				String pageGroup = ((ITrackPage) fragment).getPageName();
				properties.put(PARAMS_PAGE_GROUP, pageGroup != null ? pageGroup : "");
				Map<String, String> map = ((ITrackPage) fragment).getTrackParams();
				if (map != null) {
					properties.putAll(map);
				}
			} else if (page != null) {
				String pageGroup = page.name();
				properties.put(PARAMS_PAGE_GROUP, pageGroup != null ? pageGroup : "");
			}
			FragmentActivity activity = fragment.getActivity();
			if (activity != null) {
				String activityTitle = AutoTrackUtils.getActivityTitle(activity);
				// The literal "Activity" stands in when the activity has no title.
				properties.put(PARAMS_PAGE_TITLE, activityTitle != null ? activityTitle : "Activity");
				properties.put(PARAMS_ACTIVITY, activity.getClass().getCanonicalName() != null ? activity.getClass().getCanonicalName() : "unknown");
			}
			// A fragment with no context is not attached, and then nothing is sent.
			if (fragment.getContext() != null) {
				AnalyticsAPI.get(fragment.getContext())
						.buildEvent(AutoEventEnum.EnterPage)
						.pageType(screenUrl)
						.params(properties)
						.track();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here. The activity lookup comes first, so a view outside an activity is
	 * ignored without touching its debounce tag. The debounce check comes before the screen-name
	 * check, so even a click rejected for an empty name refreshes the timestamp.
	 */
	public static void trackViewOnClick(final View view) {
		if(!AnalyticsAPI.isSendAutoEvent){
			return;
		}
		try {
			final Map<String, String> properties = new HashMap<>();

			final Activity activity = AutoTrackUtils.getActivityFromView(view);
			if (activity == null) {
				return;
			}

			if (isDeBounceTrackForView(view)) {
				return;
			}

			String screenName = activity.getClass().getCanonicalName();
			if (TextUtils.isEmpty(screenName)) {
				return;
			}

			final String viewPath = AutoTrackUtils.getViewPath(view);
			if (!TextUtils.isEmpty(viewPath)) {
				properties.put(PARAMS_VIEW_PATH, viewPath);
			}

			String activityTitle = AutoTrackUtils.getActivityTitle(activity);
			if (!TextUtils.isEmpty(activityTitle)) {
				properties.put(PARAMS_PAGE_TITLE, activityTitle);
			}

			final String viewId = AutoTrackUtils.getViewId(view);
			if (!TextUtils.isEmpty(viewId)) {
				properties.put(PARAMS_VIEW_ID, viewId);
			}

			properties.put(PARAMS_VIEW_TYPE, view.getClass().getSimpleName());
			try {
				if (view instanceof ViewGroup) {
					final StringBuilder stringBuilder = new StringBuilder();
					String viewText = AutoTrackUtils.traverseView(stringBuilder, (ViewGroup) view);
					if (!TextUtils.isEmpty(viewText)) {
						// Only the final character of the text from traverseView is dropped; a
						// five-character result keeps its first four.
						properties.put(PARAMS_VIEW_CONTENT, viewText.substring(0, viewText.length() - 1));
					}
				} else {
					final CharSequence text = AutoTrackUtils.traverseViewOnly(view);
					if (!TextUtils.isEmpty(text)) {
						properties.put(PARAMS_VIEW_CONTENT, text.toString());
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The page type defaults to the activity's canonical name. If the view reports a
			// fragment name, that name becomes the page type and the activity name moves to the
			// "activity" key. For example, HomeFragment inside MainActivity gives the page type
			// HomeFragment and activity=MainActivity.
			String screen = activity.getClass().getCanonicalName();
			String pageType = AutoTrackUtils.getFragmentNameFromView(view);
			if (!TextUtils.isEmpty(pageType)) {
				screen = pageType;
				pageType = activity.getClass().getCanonicalName();
				properties.put(PARAMS_ACTIVITY, pageType);
			}
			AnalyticsAPI.get(activity)
					.buildEvent(AutoEventEnum.ViewClick)
					.pageType(screen)
					.params(properties).track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports a selection as a click. The view id comes from the group, but the text and path come
	 * from the checked button, looked up by id in the activity. With nothing checked,
	 * getCheckedRadioButtonId returns -1, findViewById finds nothing and those two keys are left
	 * out. Debounce is keyed on the group, so a second change within 500 ms is dropped.
	 */
	public static void trackRadioGroup(final RadioGroup radioGroup, int checkId) {
		if (!AnalyticsAPI.isSendAutoEvent) {
			return;
		}
		try {
			final Activity activity = AutoTrackUtils.getActivityFromView(radioGroup);
			if (activity == null) {
				return;
			}

			if (isDeBounceTrackForView(radioGroup)) {
				return;
			}

			String screenName = activity.getClass().getCanonicalName();
			if (TextUtils.isEmpty(screenName)) {
				return;
			}

			final Map<String, String> properties = new HashMap<>();
			String activityTitle = AutoTrackUtils.getActivityTitle(activity);
			if (!TextUtils.isEmpty(activityTitle)) {
				properties.put(PARAMS_PAGE_TITLE, activityTitle);
			}

			final String viewId = AutoTrackUtils.getViewId(radioGroup);
			if (!TextUtils.isEmpty(viewId)) {
				properties.put(PARAMS_VIEW_ID, viewId);
			}

			properties.put(PARAMS_VIEW_TYPE, "RadioButton");

			final int radioButtonId = radioGroup.getCheckedRadioButtonId();
			try {
				// If the id belongs to a view that is not a RadioButton, the cast throws and the
				// inner catch keeps the event going without text or path.
				final RadioButton radioButton = (RadioButton) activity.findViewById(radioButtonId);
				if (radioButton != null) {
					if (!TextUtils.isEmpty(radioButton.getText())) {
						String radioButtonText = radioButton.getText().toString();
						if (!TextUtils.isEmpty(radioButtonText)) {
							properties.put(PARAMS_VIEW_CONTENT, radioButtonText);
						}
					}

					String viewPath = AutoTrackUtils.getViewPath(radioButton);
					if (!TextUtils.isEmpty(viewPath)) {
						properties.put(PARAMS_VIEW_PATH, viewPath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String screen = activity.getClass().getCanonicalName();
			String pageType = AutoTrackUtils.getFragmentNameFromView(radioGroup);
			if (!TextUtils.isEmpty(pageType)) {
				screen = pageType;
				pageType = activity.getClass().getCanonicalName();
				properties.put(PARAMS_ACTIVITY, pageType);
			}
			AnalyticsAPI.get(activity)
					.buildEvent(AutoEventEnum.ViewClick)
					.pageType(screen)
					.params(properties).track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A context is available only when the caller passes a Context such as the activity; otherwise
	 * null goes to getActivityFromContext. Debounce uses the shared hashCode table, keyed on the
	 * MenuItem. The page type is always the activity name, with no fragment lookup, and
	 * screen_name repeats it in the params.
	 */
	public static void trackMenuItem(final Object object, MenuItem item) {
		if (!AnalyticsAPI.isSendAutoEvent) {
			return;
		}
		try {
			Context context = null;
			if (object instanceof Context) {
				context = (Context) object;
			}
			final Activity activity = AutoTrackUtils.getActivityFromContext(context);
			if (activity == null) {
				return;
			}

			if (isDeBounceTrack(item)) {
				return;
			}

			String screenName = activity.getClass().getCanonicalName();
			if (TextUtils.isEmpty(screenName)) {
				return;
			}
			final Map<String, String> properties = new HashMap<>();
			properties.put(PARAMS_SCREEN_NAME, activity.getClass().getCanonicalName());

			String activityTitle = AutoTrackUtils.getActivityTitle(activity);
			if (!TextUtils.isEmpty(activityTitle)) {
				properties.put(PARAMS_PAGE_TITLE, activityTitle);
			}
			if (context != null) {
				try {
					// An item without a resource id makes getResourceEntryName throw. The catch
					// leaves view_id out and the event is still sent.
					String idString = context.getResources().getResourceEntryName(item.getItemId());
					if (!TextUtils.isEmpty(idString)) {
						properties.put(PARAMS_VIEW_ID, idString);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (!TextUtils.isEmpty(item.getTitle())) {
				properties.put(PARAMS_VIEW_CONTENT, item.getTitle().toString());
			}
			properties.put(PARAMS_VIEW_TYPE, "android.view.MenuItem");
			AnalyticsAPI.get(activity)
					.buildEvent(AutoEventEnum.ViewClick)
					.pageType(screenName)
					.params(properties).track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The debounce check runs before the type check, so objects that are not TabLayout.Tab still
	 * write timestamps and then return. Text comes from the tab's text, or from its custom view
	 * only when that text is null.
	 */
	public static void trackTabLayoutSelected(final Object object, Object tab) {
		if (!AnalyticsAPI.isSendAutoEvent) {
			return;
		}
		try {
			if (isDeBounceTrack(tab)) {
				return;
			}
			Map<String, String> properties = new HashMap<>();
			Context context = null;
			if (tab instanceof TabLayout.Tab) {
				TabLayout.Tab tabItem = (TabLayout.Tab) tab;
				CharSequence itemText = tabItem.getText();
				if (itemText != null) {
					properties.put(PARAMS_VIEW_CONTENT, String.valueOf(itemText));
				} else {
					View customView = tabItem.getCustomView();
					if (customView != null) {
						try {
							if (customView instanceof ViewGroup) {
								StringBuilder stringBuilder = new StringBuilder();
								String viewText = AutoTrackUtils.traverseView(stringBuilder, (ViewGroup) customView);
								if (!TextUtils.isEmpty(viewText)) {
									properties.put(PARAMS_VIEW_CONTENT, viewText.substring(0, viewText.length() - 1));
								}
							} else {
								CharSequence text = AutoTrackUtils.traverseViewOnly(customView);
								if (!TextUtils.isEmpty(text)) {
									properties.put(PARAMS_VIEW_CONTENT, text.toString());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (object instanceof Context) {
							context = (Context) object;
						} else {
							context = customView.getContext();
						}
					}
				}
			} else {
				return;
			}
			// The context is settled in priority order: a Context passed as object, else the
			// parent TabLayout read by reflection, else whatever the custom view branch set.
			if (object instanceof Context) {
				context = (Context) object;
			} else {
				try {
					// parent is read reflectively from the tab's own runtime class. If it is
					// absent or not a TabLayout, the exception is caught and context keeps the
					// custom view's context set above, or stays null.
					Object parent = getFieldValue(tab, "parent");
					context = ((TabLayout) parent).getContext();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final Activity activity = AutoTrackUtils.getActivityFromContext(context);
			if (activity != null) {
				properties.put(PARAMS_SCREEN_NAME, activity.getClass().getCanonicalName());
				final String activityTitle = AutoTrackUtils.getActivityTitle(activity);
				if (!TextUtils.isEmpty(activityTitle)) {
					properties.put(PARAMS_PAGE_TITLE, activityTitle);
				}
			}
			// The page type is set only when an activity was found; screen_name and page_title are
			// added under the same condition.
			properties.put(PARAMS_VIEW_TYPE, "com.google.android.material.tabs.TabLayout");
			AnalyticsAPI.EventBuildDelegate eventBuildDelegate = AnalyticsAPI.get(activity).buildEvent(AutoEventEnum.ViewClick);

			if (activity != null) {
				eventBuildDelegate.pageType(activity.getClass().getCanonicalName());
			}

			eventBuildDelegate
					.params(properties)
					.track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Debounce and path use the clicked child view, while view_id and screen_name come from the
	 * list itself. The position is "group:child", so group 2, child 5 gives "2:5", and expand_type
	 * is "child".
	 */
	public static void trackExpandableListViewOnChildClick(final ExpandableListView expandableListView, final View childView, final int groupPosition, final int childAdapterPosition) {
		if (!AnalyticsAPI.isSendAutoEvent) {
			return;
		}
		try {
			final Activity activity = AutoTrackUtils.getActivityFromView(expandableListView);
			if (activity == null || isDeBounceTrackForView(childView)) {
				return;
			}

			String screenName = activity.getClass().getCanonicalName();
			if (TextUtils.isEmpty(screenName)) {
				return;
			}

			final Map<String, String> properties = new HashMap<>();
			final String viewPath = AutoTrackUtils.getViewPath(childView);
			if (!TextUtils.isEmpty(viewPath)) {
				properties.put(PARAMS_VIEW_PATH, viewPath);
			}

			String activityTitle = AutoTrackUtils.getActivityTitle(activity);
			if (!TextUtils.isEmpty(activityTitle)) {
				properties.put(PARAMS_PAGE_TITLE, activityTitle);
			}
			final String viewScreenName = AutoTrackUtils.getScreenNameFromView(activity, expandableListView);
			if (!TextUtils.isEmpty(viewScreenName)) {
				properties.put(PARAMS_SCREEN_NAME, viewScreenName);
			}
			final String viewId = AutoTrackUtils.getViewId(expandableListView);
			if (!TextUtils.isEmpty(viewId)) {
				properties.put(PARAMS_VIEW_ID, viewId);
			}
			properties.put(PARAMS_VIEW_LIST_POSITION, String.format(Locale.CHINA, "%d:%d", groupPosition, childAdapterPosition));

			properties.put(PARAMS_VIEW_TYPE, "android.widget.ExpandableListView");
			properties.put("expand_type", "child");

			try {
				if (childView instanceof ViewGroup) {
					final StringBuilder stringBuilder = new StringBuilder();
					String viewText = AutoTrackUtils.traverseView(stringBuilder, (ViewGroup) childView);
					if (!TextUtils.isEmpty(viewText)) {
						properties.put(PARAMS_VIEW_CONTENT, viewText.substring(0, viewText.length() - 1));
					}
				} else {
					final CharSequence text = AutoTrackUtils.traverseViewOnly(childView);
					if (!TextUtils.isEmpty(text)) {
						properties.put(PARAMS_VIEW_CONTENT, text.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String screen = activity.getClass().getCanonicalName();
			String pageType = AutoTrackUtils.getFragmentNameFromView(childView);
			if (!TextUtils.isEmpty(pageType)) {
				screen = pageType;
				pageType = activity.getClass().getCanonicalName();
				properties.put(PARAMS_ACTIVITY, pageType);
			}
			AnalyticsAPI.get(activity)
					.buildEvent(AutoEventEnum.ViewClick)
					.pageType(screen)
					.params(properties).track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as the child click, but the position is the group index alone (group 2 gives "2")
	 * and expand_type is "group".
	 */
	public static void trackExpandableListViewOnGroupClick(final ExpandableListView expandableListView, final View groupView, final int groupPosition) {
		if (!AnalyticsAPI.isSendAutoEvent) {
			return;
		}
		try {
			final Activity activity = AutoTrackUtils.getActivityFromView(expandableListView);
			if (activity == null || isDeBounceTrackForView(groupView)) {
				return;
			}

			String screenName = activity.getClass().getCanonicalName();
			if (TextUtils.isEmpty(screenName)) {
				return;
			}

			final Map<String, String> properties = new HashMap<>();
			final String viewPath = AutoTrackUtils.getViewPath(groupView);
			if (!TextUtils.isEmpty(viewPath)) {
				properties.put(PARAMS_VIEW_PATH, viewPath);
			}

			String activityTitle = AutoTrackUtils.getActivityTitle(activity);
			if (!TextUtils.isEmpty(activityTitle)) {
				properties.put(PARAMS_PAGE_TITLE, activityTitle);
			}
			final String viewScreenName = AutoTrackUtils.getScreenNameFromView(activity, expandableListView);
			if (!TextUtils.isEmpty(viewScreenName)) {
				properties.put(PARAMS_SCREEN_NAME, viewScreenName);
			}
			final String viewId = AutoTrackUtils.getViewId(expandableListView);
			if (!TextUtils.isEmpty(viewId)) {
				properties.put(PARAMS_VIEW_ID, viewId);
			}
			properties.put(PARAMS_VIEW_LIST_POSITION, String.format(Locale.CHINA, "%d", groupPosition));
			properties.put(PARAMS_VIEW_TYPE, "android.widget.ExpandableListView");
			properties.put("expand_type", "group");

			try {
				if (groupView instanceof ViewGroup) {
					final StringBuilder stringBuilder = new StringBuilder();
					String viewText = AutoTrackUtils.traverseView(stringBuilder, (ViewGroup) groupView);
					if (!TextUtils.isEmpty(viewText)) {
						properties.put(PARAMS_VIEW_CONTENT, viewText.substring(0, viewText.length() - 1));
					}
				} else {
					final CharSequence text = AutoTrackUtils.traverseViewOnly(groupView);
					if (!TextUtils.isEmpty(text)) {
						properties.put(PARAMS_VIEW_CONTENT, text.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String screen = activity.getClass().getCanonicalName();
			String pageType = AutoTrackUtils.getFragmentNameFromView(groupView);
			if (!TextUtils.isEmpty(pageType)) {
				screen = pageType;
				pageType = activity.getClass().getCanonicalName();
				properties.put(PARAMS_ACTIVITY, pageType);
			}
			AnalyticsAPI.get(activity)
					.buildEvent(AutoEventEnum.ViewClick)
					.pageType(screen)
					.params(properties).track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The activity, debounce, path, content and fragment name all come from the clicked item view.
	 * view_id and view_type come from the AdapterView, e.g. "ListView" from its simple class name.
	 * The position is the adapter position in decimal.
	 */
	public static void trackListView(AdapterView<?> adapterView, final View view, final int adapterPosition) {
		if(!AnalyticsAPI.isSendAutoEvent){
			return;
		}
		try {
			final Activity activity = AutoTrackUtils.getActivityFromView(view);
			if (activity == null || isDeBounceTrackForView(view)) {
				return;
			}

			String screenName = activity.getClass().getCanonicalName();
			if (TextUtils.isEmpty(screenName)) {
				return;
			}

			final Map<String, String> properties = new HashMap<>();
			final String viewPath = AutoTrackUtils.getViewPath(view);
			if (!TextUtils.isEmpty(viewPath)) {
				properties.put(PARAMS_VIEW_PATH, viewPath);
			}


			String activityTitle = AutoTrackUtils.getActivityTitle(activity);
			if (!TextUtils.isEmpty(activityTitle)) {
				properties.put(PARAMS_PAGE_TITLE, activityTitle);
			}
			final String viewId = AutoTrackUtils.getViewId(adapterView);
			if (!TextUtils.isEmpty(viewId)) {
				properties.put(PARAMS_VIEW_ID, viewId);
			}
			properties.put(PARAMS_VIEW_LIST_POSITION, String.valueOf(adapterPosition));
			final String adapterViewName = adapterView.getClass().getSimpleName();
			properties.put(PARAMS_VIEW_TYPE, adapterViewName);

			try {
				if (view instanceof ViewGroup) {
					final StringBuilder stringBuilder = new StringBuilder();
					String viewText = AutoTrackUtils.traverseView(stringBuilder, (ViewGroup) view);
					if (!TextUtils.isEmpty(viewText)) {
						properties.put(PARAMS_VIEW_CONTENT, viewText.substring(0, viewText.length() - 1));
					}
				} else {
					final CharSequence text = AutoTrackUtils.traverseViewOnly(view);
					if (!TextUtils.isEmpty(text)) {
						properties.put(PARAMS_VIEW_CONTENT, text.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			String screen = activity.getClass().getCanonicalName();
			String pageType = AutoTrackUtils.getFragmentNameFromView(view);
			if (!TextUtils.isEmpty(pageType)) {
				screen = pageType;
				pageType = activity.getClass().getCanonicalName();
				properties.put(PARAMS_ACTIVITY, pageType);
			}
			AnalyticsAPI.get(activity)
					.buildEvent(AutoEventEnum.ViewClick)
					.pageType(screen)
					.params(properties).track();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values written under show_type, telling which fragment hook produced an EnterPage event.
	 * Interface fields are implicitly public static final constants.
	 */
	private interface ShowType {
		String RESUME = "resume";
		String HIDDEN_CHANGED = "hidden_changed";
		String USER_VISIBLE_HINT = "user_visible_hint";
	}
}
