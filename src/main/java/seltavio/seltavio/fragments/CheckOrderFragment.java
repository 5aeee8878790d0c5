/*
 * Hosts the order-check screen. It inflates its container layout once and, the first time its
 * activity is created, places a FormCheckOrderFragment in flCheckOrderContainer, handing on the
 * "checkOrder" argument it received. The replacement goes through the fragment registered under
 * fragmentName, so this fragment must have been added with that tag.
 */
package seltavio.seltavio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import seltavio.seltavio.R;

public class CheckOrderFragment extends MyFragment {

    public static final String fragmentName = "CheckOrderFragment";
    private static final String TAG = CheckOrderFragment.class.getSimpleName();

    private FormCheckOrderFragment formCheckOrderFragment;
    /**
     * Guards initView so the child form is added only once, even if onActivityCreated runs again
     * on the same instance.
     */
    private boolean mIsViewInited;
    private View viewCheckOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!mIsViewInited) {
            mIsViewInited = true;
            initView();
        }
    }

    protected void initView() {
        // getArguments
        String checkOrder = getArguments().getString("checkOrder");

        formCheckOrderFragment = new FormCheckOrderFragment();
        // setArguments
        Bundle bundle = new Bundle();
        bundle.putString("checkOrder", checkOrder);
        formCheckOrderFragment.setArguments(bundle);

        MyFragment myFragment = (MyFragment) getActivity().getSupportFragmentManager().findFragmentByTag(CheckOrderFragment.fragmentName);
        myFragment.replaceFragment(R.id.flCheckOrderContainer, formCheckOrderFragment, "FormCheckOrderFragment", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so returning to this fragment
        // reuses the same view and its child container.
        if (viewCheckOrder == null){
            viewCheckOrder = inflater.inflate(R.layout.fragment_check_order, container, false);
        }
        return viewCheckOrder;
    }

}
