package seltavio.seltavio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import seltavio.seltavio.R;

/**
 * Root of the home tab: its screens live in home_fragment_container, starting with HomeFragment,
 * which gets this fragment's arguments ("home_data"). Each new tab root (a new MainActivity) drops
 * the shared HomeFragment, whose views and adapters belong to the activity that built them.
 */
public class HomeTabFragment extends MyFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            HomeFragment.instance = null;
            HomeFragment homeFragment = HomeFragment.getInstance();
            homeFragment.setArguments(getArguments());
            replaceFragment(R.id.home_fragment_container, homeFragment, HomeFragment.fragmentName, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_tab, container, false);
    }
}
