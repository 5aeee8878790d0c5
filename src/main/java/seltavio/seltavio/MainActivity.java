/*
 * Hosts the app's five tabs in a FragmentTabHost: home, search, check order, cart and account.
 * prepareFragment builds one prototype fragment per tab, each with an icon view, a tag name and
 * arguments, and onCreate registers them as tabs by class, tag and arguments. Back and Up ask the
 * current tab's fragment to pop its own history through popFragment. If nothing was popped, Up
 * finishes the activity, and Back on the task root shows an exit dialog. Activity results with
 * request code 1 are forwarded to the live search tab fragment, found by its tag.
 */
package seltavio.seltavio;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;

import seltavio.seltavio.fragments.AccountFragment;
import seltavio.seltavio.fragments.CartFragment;
import seltavio.seltavio.fragments.CheckOrderFragment;
import seltavio.seltavio.fragments.HomeTabFragment;
import seltavio.seltavio.fragments.MyFragment;
import seltavio.seltavio.fragments.SearchTabFragment;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    protected TabLayout tabLayout;
    protected FragmentTabHost mTabHost;
    /**
     * Set by prepareFragment from the presence of the "checkOrder" extra and read once the tabs
     * exist, to open the check-order tab.
     */
    protected Boolean isCheckOrder;
    protected ViewPagerAdapter adapter;
    boolean doubleBackToExitPressedOnce =   false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setStatusBarColor exists from API 21. The color shows only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        // Reset here, then recomputed inside prepareFragment.
        isCheckOrder    =   false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The list must exist before prepareFragment appends to it.
        myFragmentArrayList =   new ArrayList<MyFragment>();
        prepareFragment();

        mTabHost = (FragmentTabHost)findViewById(R.id.tabHost);
        // setup must run before any addTab call, and it binds tab content to the realTabContent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);

        for(int i=0; i<myFragmentArrayList.size(); i++) {
            MyFragment myFragment   =   myFragmentArrayList.get(i);
            Class<? extends MyFragment> currClass = myFragmentArrayList.get(i).getClass();
            // The tab host is given the class and arguments and instantiates the fragment itself.
            // From the prototype it keeps only the indicator view and the tag, which becomes both
            // the tab tag and the fragment's tag that later lookups use.
            mTabHost.addTab(mTabHost.newTabSpec(myFragment.getTagName()).setIndicator(myFragment.getIconView()), currClass, myFragmentArrayList.get(i).getArguments());
        }

        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.getTabWidget().setStripEnabled(false);

        // Runs after all tabs are added, since setCurrentTabByTag can only select a tab that
        // already exists.
        if (isCheckOrder == true) {
            mTabHost.setCurrentTabByTag("CheckOrderFragment");
        }
    }
    /**
     * Order in this list is tab order, and onActivityResult uses a fragmentId as an index into it.
     */
    private ArrayList<MyFragment>   myFragmentArrayList;

    private void prepareFragment(){
        // Only the home tab gets home_data, which may be null when the intent has no such extra.
        String home_data    =   getIntent().getStringExtra("home_data");
        Bundle bundle   =   new Bundle();
        bundle.putString("home_data", home_data);
        Fragment f;
        View iconView;

        // f is typed as Fragment, so the home tab's own setters need explicit casts.
        f   =   new HomeTabFragment();
        ((HomeTabFragment) f).setIcon(R.drawable.tab_home);
        iconView    =   LayoutInflater.from(this).inflate(R.layout.activity_main_tab_home, null);
        ((HomeTabFragment) f).setIconView(iconView);
        f.setArguments(bundle);
        ((HomeTabFragment) f).setTagName("HomeTabFragment");

        SearchTabFragment searchTabFragment     =   new SearchTabFragment();
        searchTabFragment.setIcon(R.drawable.tab_search);
        iconView    =   LayoutInflater.from(this).inflate(R.layout.activity_main_tab_search, null);
        searchTabFragment.setIconView(iconView);
        searchTabFragment.setTagName("SearchTabFragment");

        // Only the presence of checkOrder matters, not its value; email and reservationCode are
        // forwarded only in that case.
        String checkOrder   =   getIntent().getStringExtra("checkOrder");
        String email        =   getIntent().getStringExtra("email");
        String reservationCode  =   getIntent().getStringExtra("reservationCode");
        CheckOrderFragment cf   =   new CheckOrderFragment();
        cf.setIcon(R.drawable.tab_check_order);
        iconView    =   LayoutInflater.from(this).inflate(R.layout.activity_main_tab_check_order, null);
        cf.setIconView(iconView);
        cf.setTagName("CheckOrderFragment");

        Bundle  cfBundle    =   new Bundle();
        if (checkOrder != null) {
            isCheckOrder    =   true;
            // The flag is passed as the string "1" or "0", not as a boolean.
            cfBundle.putString("checkOrder","1");
            cfBundle.putString("email",email);
            cfBundle.putString("reservationCode", reservationCode);
        }else {
            isCheckOrder    =   false;
            cfBundle.putString("checkOrder","0");
        }

        cf.setArguments(cfBundle);

        CartFragment cartFragment   =   new CartFragment();
        cartFragment.setIcon(R.drawable.tab_cart);
        iconView    =   LayoutInflater.from(this).inflate(R.layout.activity_main_tab_cart, null);
        cartFragment.setIconView(iconView);
        cartFragment.setTagName("CartFragment");

        AccountFragment af  =   new AccountFragment();
        af.setIcon(R.drawable.tab_account);
        iconView   =   LayoutInflater.from(this).inflate(R.layout.activity_main_tab_account, null);
        af.setIconView(iconView);
        // This tag differs from the class name, and backToPreviousFragment must test this exact
        // string to reach the account tab.
        af.setTagName("AccountTabFragment");

        // Resulting positions: home 0, search 1, check order 2, cart 3, account 4.
        myFragmentArrayList.add((HomeTabFragment) f);
        myFragmentArrayList.add(searchTabFragment);
        myFragmentArrayList.add(cf);
        myFragmentArrayList.add(cartFragment);
        myFragmentArrayList.add(af);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added means the activity adds no menu entries of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // The Up button first pops inside the current tab and finishes only when that tab has
            // nothing to pop.
            case android.R.id.home:
                boolean isPopFragment   =   backToPreviousFragment();
                if (!isPopFragment) {
                    finish();
                }
                retValue    =   true;
                break;
            default:
                retValue    =   super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    /**
     * Finds the live fragment of the current tab by its tag and asks it to pop; returns false when
     * nothing was popped or when the tag matches none of the five names.
     */
    public boolean backToPreviousFragment(){
        String currentTabTag    =   mTabHost.getCurrentTabTag();
        boolean isPopFragment   =   false;

        if (currentTabTag.equalsIgnoreCase("HomeTabFragment")) {
            isPopFragment   =   ((MyFragment)getSupportFragmentManager().findFragmentByTag("HomeTabFragment")).popFragment();
        }else if (currentTabTag.equalsIgnoreCase("SearchTabFragment")) {
            isPopFragment   =   ((MyFragment)getSupportFragmentManager().findFragmentByTag("SearchTabFragment")).popFragment();

        }else if (currentTabTag.equalsIgnoreCase("CheckOrderFragment")) {
            isPopFragment   =   ((MyFragment)getSupportFragmentManager().findFragmentByTag("CheckOrderFragment")).popFragment();

        }else if (currentTabTag.equalsIgnoreCase("CartFragment")) {
            isPopFragment   =   ((MyFragment)getSupportFragmentManager().findFragmentByTag("CartFragment")).popFragment();
        }else if (currentTabTag.equalsIgnoreCase("AccountTabFragment")) {
            isPopFragment   =   ((MyFragment)getSupportFragmentManager().findFragmentByTag("AccountTabFragment")).popFragment();
        }

        return isPopFragment;
    }


    /**
     * Serves fragments by position from the prototype list rather than creating new ones; its
     * count is fixed at construction, and a position past the list's end throws.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public MyFragment getItem(int position) {


            return myFragmentArrayList.get(position);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; anything else just reaches the
        // superclass.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                Bundle bundle   = data.getExtras();

                if(bundle != null){
                    // LocationActivity puts a String stateFrom and an int fragmentId; a result
                    // without fragmentId would fail when the null is unboxed to int.
                    String stateFrom = (String) bundle.getSerializable("stateFrom");
                    int fragmentId = (Integer) bundle.getSerializable("fragmentId");
                    // The list holds only the prototypes; the result goes to the fragment the tab
                    // host made from one, found by its tag.
                    MyFragment myFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag(myFragmentArrayList.get(fragmentId).getTagName());
                    // Only the search tab receives the forwarded result; other ids are ignored.
                    if (fragmentId == SearchTabFragment.fragmentID) {
                        SearchTabFragment searchTab = (SearchTabFragment) myFragment;
                        searchTab.onActivityResult(requestCode,resultCode,data);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue;

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Below the task root, the default Back handling returns to the previous activity
            // instead.
            if (isTaskRoot()) {
                boolean isPopFragment = backToPreviousFragment();

                if (!isPopFragment) {
                    // Shown only when the tab had nothing to pop. OK finishes the activity and NO
                    // only closes the dialog; the key event counts as handled either way.
                    final Dialog dialog = new Dialog(MainActivity.this, R.style.cust_ext_dialog);
                    //setting custom layout to dialog
                    dialog.setContentView(R.layout.custom_exit_dialog);

                    Button ok_button = (Button) dialog.findViewById(R.id.dialogButtonOK);
                    ok_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });

                /*buttons click event*/
                    Button cancel_button = (Button) dialog.findViewById(R.id.dialogButtonNO);
                    cancel_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                retValue = true;
            } else
                retValue = super.onKeyDown(keyCode, event);
        } else
            retValue = super.onKeyDown(keyCode, event);

        return retValue;
    }

    /**
     * Replaces the container's content and records the transaction on the back stack with no name.
     * commit runs asynchronously and throws if called after the activity state has been saved.
     */
    public void replaceFragment(int containerViewId, Fragment someFragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, someFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same as above, but tags the fragment so findFragmentByTag can find it later.
     */
    public void replaceFragment(int containerViewId, Fragment someFragment, String tag){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(containerViewId, someFragment, tag);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
