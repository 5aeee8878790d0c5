/*
 * Decides what the account tab shows from the stored member_login flag. While creating its own
 * view, it asks the fragment registered under the AccountTabFragment tag to swap the content
 * container. The container gets a member screen when the flag is set and a login screen otherwise.
 */
package seltavio.seltavio.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import seltavio.seltavio.R;
import seltavio.seltavio.component.MTextView;
import seltavio.seltavio.data.AppData;

public class AccountFragment extends MyFragment {
    public static final String TAG = "AccountFragment";
    public static final String fragmentName = "AccountTabFragment";

    private Toolbar mToolbar;
    private ActionBar mActionBar;

    /**
     * Never assigned in this class; onCreateView reads the login state into a local variable of
     * the same name instead.
     */
    public Boolean isLogin = false;

    LinearLayout SigninLayer;
    LinearLayout SignupLayer;
    LinearLayout AccountLayer;

    MTextView TitleBar;
    ImageView imgView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View account = inflater.inflate(R.layout.fragment_account, container, false);

        MyFragment myFragment;

        AppData appData = AppData.getInstance(getContext());
        // A missing flag counts as logged out. Both branches look up the host fragment by tag, so
        // a fragment tagged AccountTabFragment must already be in the activity's support fragment
        // manager. If it is not, the lookup returns null and the replaceFragment call throws a
        // NullPointerException.
        Boolean isLogin = appData.getBoolean("member_login", false);
        if(isLogin) {
            myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AccountFragment.fragmentName);
            myFragment.replaceFragment(R.id.fragment_container, new MemberFragment(), "MemberFragment", false);
        } else {
            myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag(AccountFragment.fragmentName);
            // The login screen is registered under the tag AccountFragment, while the member
            // screen uses MemberFragment.
            myFragment.replaceFragment(R.id.fragment_container, new LoginFragment(), "AccountFragment", false);
        }

        return account;
    }
}
