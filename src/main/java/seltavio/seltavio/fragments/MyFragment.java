package seltavio.seltavio.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

/**
 * Base of the app's fragments. A tab root (the fragment the tab host adds under its tag name)
 * holds its screens in a container of its own layout, through its child fragment manager:
 * replaceFragment adds to that back stack and popFragment goes back in it. A screen put into a tab
 * that is not shown (its root detached and stopped) is added when that tab is shown again.
 */
public class MyFragment extends Fragment {
    protected int icon;
    protected View iconView;
    protected String tagName;
    protected String title;

    public MyFragment() {
        super();
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void replaceFragment(int containerViewId, Fragment fragment) {
        replaceFragment(containerViewId, fragment, null, true);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, String tag) {
        replaceFragment(containerViewId, fragment, tag, true);
    }

    public void replaceFragment(int containerViewId, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(containerViewId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns true only if a screen was popped from this fragment's back stack.
     */
    public boolean popFragment() {
        return getChildFragmentManager().popBackStackImmediate();
    }
}
