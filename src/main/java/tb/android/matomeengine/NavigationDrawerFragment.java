/*
 * Builds the drawer's list in code, with four fixed entries, instead of from a layout. Both a tap
 * and onActivityCreated go through selectItem, which checks the row, closes the drawer and
 * notifies the activity, in that order. setUp ties the fragment to the activity's DrawerLayout.
 * Until setUp is called, the drawer is never closed or reported open, and selectItem only checks
 * the row and calls back.
 */
package tb.android.matomeengine;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The navigation drawer. It lists the screens in NavigationCallback's order and hands the chosen
 * position to its activity, which implements NavigationDrawerCallbacks. Once the activity is
 * created, the first screen is chosen.
 */
public class NavigationDrawerFragment extends Fragment {
    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;
    private ListView mDrawerListView;

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host activity does not implement
        // NavigationDrawerCallbacks. The kept callback is what selectItem reports to.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        // Single choice mode lets setItemChecked keep one checked row, which
        // simple_list_item_activated_1 shows as activated.
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The array index is the position the activity receives: 0 new arrivals, 1 favourites, 2
        // history, 3 settings. Reordering these entries changes what each position means to the
        // activity.
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_activated_1, new String[] {
                        getString(R.string.new_arrivals),
                        getString(R.string.fav_list),
                        getString(R.string.history),
                        getString(R.string.settings)}));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // savedInstanceState is not read, so each creation of the activity, a recreation included,
        // chooses position 0 again.
        selectItem(0);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId must name the view that holds this fragment in the activity's layout, because
        // closeDrawer and isDrawerOpen find the drawer through that view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The activity shows its screen's menu and title only while the drawer is closed.
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                getActivity().supportInvalidateOptionsMenu();
            }
        });
    }

    public boolean isDrawerOpen() {
        // This is false before setUp, while mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        // The layout is null until setUp runs; in that case the row is checked and the callback
        // fires without touching the drawer.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position);
    }
}
