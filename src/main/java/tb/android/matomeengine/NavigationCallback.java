/*
 * Builds the app's top-level fragments and switches the main container between them when a
 * navigation drawer item is chosen. The constructor creates the list, web view, favourites,
 * history and settings fragments, registers the list and favourites tags as ones to clear, and
 * publishes itself as a static instance. Each drawer selection rebuilds the chosen fragment;
 * switchFragment then removes the fragments found under the registered tags in one transaction and
 * replaces the container with the new one.
 */
package tb.android.matomeengine;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tb.android.linktracer.engine.LinkTracedFragment;
import tb.android.linktracer.settings.SettingsFragment;

public class NavigationCallback {
    /**
     * Drawer positions are 0 new arrivals, 1 favourites, 2 history and 3 settings; they must match
     * the drawer's item order, since the switch below is keyed on position.
     */
    private static final int NAVI_FAV_LIST_VIEW = 1;
	private static final int NAVI_HISTORY_RSS = 2;
    private static final int NAVI_LOAD_RSS = 0;
	private static final int NAVI_SETTINGS = 3;
	private static NavigationCallback mObject;
	/**
	 * Fragments under these tags are removed before each switch. Each constructor call appends
	 * both tags again, so entries can repeat.
	 */
	public static final List<String> addableFragmentTags = Collections.synchronizedList(new ArrayList<String>());
	public static final String TAG = NavigationCallback.class.getCanonicalName();
	
    public LinkTracedFragment customWebViewFragment;
    public RssListViewFragment rssListFragment;
    public Fragment favListFragment;
    public SettingsFragment settingsFragment;
    public RssListViewFragment rssHistoryFragment;
    public RssLoader rssLoader;
    private FragmentManager mFragmentManager;

    public NavigationCallback(FragmentManager fragmentManager) {
    	this.mFragmentManager = fragmentManager;
    	
    	this.setUpRssListFragment();
    	this.setUpWebViewFragment();
    	this.setUpFavListFragment();
    	this.setUpRssHistoryFragment();
    	this.setUpSettingFragment();
    	
    	addableFragmentTags.add(RssListViewFragment.TAG);
    	addableFragmentTags.add(FavListFragment.TAG);
    	
    	// The last constructed instance is the one returned; getInstantietedObject gives null
    	// before any construction.
    	mObject = this;
    }
    
    
    public static NavigationCallback getInstantietedObject() {
    	return mObject;
    }

    public Fragment setUpFavListFragment() {
  	   favListFragment = new FavListFragment();
  	   return favListFragment;
     }
    
    /**
     * The loader is also kept in the public rssLoader field, which each call replaces.
     */
    public Fragment setUpRssListFragment() {
    	rssListFragment = new RssListViewFragment();
    	rssLoader = new NewArrivalLoader(rssListFragment);
    	rssListFragment.setRssLoader(rssLoader);
    	return rssListFragment;
    }
    public Fragment setUpWebViewFragment() {
    	customWebViewFragment = new LinkTracedFragment();
    	return customWebViewFragment;
    }
    
    public Fragment setUpRssHistoryFragment() {
    	rssHistoryFragment = new RssListViewFragment();
    	// The history list reuses RssListViewFragment with an RssHistoryLoader, and that loader is
    	// not kept in a field.
    	RssLoader historyLoader = new RssHistoryLoader(rssHistoryFragment);
    	rssHistoryFragment.setRssLoader(historyLoader);
    	return rssHistoryFragment;
    }

    public Fragment setUpSettingFragment() {
    	settingsFragment = new SettingsFragment();
    	return settingsFragment;
    }
    
    /**
     * Switches to the fragment for the navigation drawer item
     * at the given position.
     */
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
			case NAVI_LOAD_RSS:
		    	// Each selection builds a fresh fragment instead of reusing the one from the
		    	// constructor, so the previous instance's state is not carried over.
		    	this.setUpRssListFragment();
		        this.switchFragment(rssListFragment);
		        break;
	        case NAVI_FAV_LIST_VIEW:
	        	this.setUpFavListFragment();
	        	this.switchFragment(favListFragment);
	        	break;
			case NAVI_HISTORY_RSS:
		    	this.setUpRssHistoryFragment();
		        this.switchFragment(rssHistoryFragment);
		        break;
			case NAVI_SETTINGS:
				this.setUpSettingFragment();
				this.switchFragment(settingsFragment);
		        break;
			// Any other position does nothing.
			default:
		}

    }

    protected void switchFragment(Fragment fragment) {
    	// Flushes pending transactions so removeAllFragments can find fragments added by earlier
    	// commits.
    	this.mFragmentManager.executePendingTransactions();
    	
    	Activity currentActivity = removeAllFragments();
    	Log.d(TAG, "currentActivity " + currentActivity + ", fragment's activity " + fragment.getActivity());
		// When the new fragment has no activity yet but an outgoing one had, onAttach is called
		// directly with that activity before the replace.
		if(currentActivity != null && fragment.getActivity() == null) {
			fragment.onAttach(currentActivity);
		}
		this.mFragmentManager
			.beginTransaction()
			.replace(R.id.container, fragment)
			.commit();
	}

	/**
	 * Removes every fragment found under the registered tags in one transaction and returns the
	 * activity of the last one found that had an activity, or null if none did.
	 */
	private Activity removeAllFragments() {
		Activity currentActivity = null;
		FragmentTransaction transaction = this.mFragmentManager.beginTransaction();
		Fragment prevFragment;
		// Iterating a synchronizedList needs its lock held; otherwise an add from another thread
		// could throw ConcurrentModificationException.
		synchronized (addableFragmentTags) {
			for(String tag : addableFragmentTags){
				prevFragment = this.mFragmentManager.findFragmentByTag(tag);
				Log.d(TAG, "try to remove " + tag + ", fragment is " + prevFragment);
			
				if(prevFragment != null) {
					if(prevFragment.getActivity() != null) {
						currentActivity = prevFragment.getActivity();
					}
					transaction.remove(prevFragment);
				}
			}
		}
		transaction.commit();
		return currentActivity;
	}
}
