/*
 * Hosts two child tabs in R.id.frame_find and switches them from a radio group: the pay button
 * shows a LectureLeftFragment, and the gratis button shows a FindGratisFragment. onCreateView
 * inflates the layout and wires the listeners, then adds the pay child as the default. Each child
 * is created on first use and kept in a field. A later tab change hides the visible child and then
 * shows or adds the chosen one, and currentFragment records which child is showing. Transactions
 * go through the host activity's support FragmentManager. The two header icons open the play
 * history and download screens.
 */
package com.jalrevan.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.MyDownload;
import com.jalrevan.app.activity.PlayHistoryActivity;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.fragment.findfragment.FindGratisFragment;
import com.jalrevan.app.fragment.lecturefragment.LectureLeftFragment;

public class FindFragment extends BaseFragment {
    private RadioGroup findTools;
    private RadioButton rbPay;
    private RadioButton rbGratis;
    /**
     * The child that is visible now. switchContent hides it on the next tab change, so it has to
     * match what is actually on screen.
     */
    private Fragment currentFragment;
    private LectureLeftFragment payFragment;
    private FindGratisFragment gratisFragment;
    private ImageView imgFindHistory;
    private ImageView imgFindDownload;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frame_main_find, container, false);
        initView(view);
        getData();
        return view;
    }

    private void initView(View view) {
        findTools = view.findViewById(R.id.rg_find_Tools);
        rbPay = view.findViewById(R.id.rb_find_pay);
        rbGratis = view.findViewById(R.id.rb_find_gratis);
        findTools.setOnCheckedChangeListener(onCheckedChangeListener);
        imgFindHistory = view.findViewById(R.id.img_find_history);
        imgFindHistory.setOnClickListener(onClickListener);
        imgFindDownload = view.findViewById(R.id.img_find_download);
        imgFindDownload.setOnClickListener(onClickListener);
        // This runs after rbPay is looked up because setDefaultFragment colors that button's text.
        setDefaultFragment();
    }

    /**
     * Shows the pay tab first. currentFragment is set only while still null, so a recreated view keeps
     * tracking whichever child was last current.
     */
    private void setDefaultFragment() {
        if (payFragment == null) {
            payFragment = new LectureLeftFragment();
        }
        if (currentFragment == null) {
            currentFragment = payFragment;
        }
        // Only the pay button is colored here, so the gratis button keeps its layout color until
        // the listener first runs.
        rbPay.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The isAdded check stops the same instance from being added a second time when the view
        // is rebuilt but the field still holds the fragment.
        if (!payFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame_find, payFragment).commit();
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each branch creates its child if needed, then switches from whatever is current. For
            // example, with pay showing, the first gratis tap creates gratisFragment, hides pay
            // and adds gratis. A later pay tap hides gratis and shows pay, which is already added.
            switch (checkedId) {
                case R.id.rb_find_pay:
                    if (payFragment == null) {
                        payFragment = new LectureLeftFragment();
                    }
                    switchContent(currentFragment, payFragment);
                    // The chosen tab gets colorPrimaryDark and the other turns white, so exactly
                    // one tab label is highlighted after each change.
                    rbPay.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rbGratis.setTextColor(getResources().getColor(R.color.white));
                    break;
                case R.id.rb_find_gratis:
                    if (gratisFragment == null) {
                        gratisFragment = new FindGratisFragment();
                    }
                    switchContent(currentFragment, gratisFragment);
                    rbGratis.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    rbPay.setTextColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_find_history://播放历史
                    startActivity(PlayHistoryActivity.class);
                    break;
                case R.id.img_find_download://下载
                    startActivity(MyDownload.class);
                    break;
            }
        }
    };

    /**
     * Does nothing when to is already current. The first switch to a child adds it; later switches
     * only show it. Hiding instead of removing keeps each child's state. currentFragment is updated
     * before the commit.
     */
    private void switchContent(Fragment from, Fragment to) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // This is a reference comparison, so checking the tab that is already showing commits no
        // transaction.
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from)
                        .add(R.id.frame_find, to)
                        .commit();
            } else {
                transaction
                        .hide(from)
                        .show(to)
                        .commit();
            }
        }
    }

    private void getData() {

    }
}
