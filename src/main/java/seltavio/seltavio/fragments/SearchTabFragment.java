package seltavio.seltavio.fragments;

import android.content.Context;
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

    /**
     * The instance the tab host attached. MainActivity hands results to the instance in its own
     * list, which is never attached, so the result is passed on through this one.
     */
    private static SearchTabFragment attachedInstance;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedInstance = this;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (attachedInstance == this) {
            attachedInstance = null;
        }
    }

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
     * Hands a location or filter result to the SearchFragment of the attached tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (attachedInstance != null) {
            Fragment searchFragment = attachedInstance.getChildFragmentManager().findFragmentByTag(SearchFragment.fragmentName);
            if (searchFragment != null) {
                searchFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
