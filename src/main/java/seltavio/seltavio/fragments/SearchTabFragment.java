package seltavio.seltavio.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import seltavio.seltavio.R;

/**
 * Root of the search tab: its screens live in search_fragment_container, starting with
 * SearchViewFragment. Each new tab root (a new MainActivity) drops the shared SearchViewFragment,
 * whose views and adapters belong to the activity that built them.
 */
public class SearchTabFragment extends MyFragment {
    /**
     * This tab's position in MainActivity; result intents carry it as "fragmentId".
     */
    public static int fragmentID = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            SearchViewFragment.resetInstance();
            replaceFragment(R.id.search_fragment_container, SearchViewFragment.getInstance(), SearchViewFragment.fragmentName, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tab, container, false);
    }

    /**
     * Hands a location or filter result to this tab's SearchFragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment searchFragment = getChildFragmentManager().findFragmentByTag(SearchFragment.fragmentName);
        if (searchFragment != null) {
            searchFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
