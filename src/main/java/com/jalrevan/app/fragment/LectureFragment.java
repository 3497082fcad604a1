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
import android.widget.RadioGroup;

import com.jalrevan.app.R;
import com.jalrevan.app.activity.MyDownload;
import com.jalrevan.app.activity.PlayHistoryActivity;
import com.jalrevan.app.base.BaseFragment;
import com.jalrevan.app.fragment.findfragment.FindPayFragment;
import com.jalrevan.app.fragment.lecturefragment.LectureLeftFragment;
import com.jalrevan.app.fragment.lecturefragment.LectureRightFragment;

/**
 * Switches FindPayFragment and LectureRightFragment in R.id.frame_lecture with its radio group.
 * The header icons open play history and downloads.
 */
public class LectureFragment extends BaseFragment {
    private LectureLeftFragment leftFragment;
    private LectureRightFragment rightFragment;
    private FindPayFragment payFragment;
    private ImageView imgLectureHistory;
    private ImageView imgLectureDownload;
    private Fragment currentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_main_lecture, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        imgLectureHistory = view.findViewById(R.id.img_lecture_history);
        imgLectureHistory.setOnClickListener(onClickListener);
        imgLectureDownload = view.findViewById(R.id.img_lecture_download);
        imgLectureDownload.setOnClickListener(onClickListener);
        ((RadioGroup) view.findViewById(R.id.rg_lecture_tools)).setOnCheckedChangeListener(onCheckedChangeListener);
        setDefaultFragment();
    }

    /**
     * A FindPayFragment is created only when none is held yet. The held one is added only while it
     * is not added yet.
     */
    private void setDefaultFragment() {
        // Both fields are assigned together, so payFragment is set whenever this branch runs. The
        // radio listener relies on that when it switches back.
        if (currentFragment == null) {
            currentFragment = payFragment = new FindPayFragment();
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (!currentFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.frame_lecture, currentFragment).commit();
        }
    }

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The right child is created on the first check change, even when that change selects
            // pay.
            if (rightFragment == null) rightFragment = new LectureRightFragment();
            // Only rb_lecture_recommend selects the right child, and any other checked id falls
            // back to payFragment.
            switchContent(currentFragment, checkedId == R.id.rb_lecture_recommend ? rightFragment : payFragment);
        }
    };
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_lecture_history://播放历史
                    startActivity(PlayHistoryActivity.class);
                    break;
                case R.id.img_lecture_download://下载
                    startActivity(MyDownload.class);
                    break;
            }
        }
    };

    /**
     * If "to" is already current, nothing is committed. If it is new, the previous child is hidden
     * and "to" is added. If it was added earlier, it is simply shown. For example, the first
     * recommend tap hides the pay child and adds the right child. A later pay tap hides the right
     * child and shows pay again.
     */
    private void switchContent(Fragment from, Fragment to) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (currentFragment != to) {
            currentFragment = to;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from)
                        .add(R.id.frame_lecture, to)
                        .commit();
            } else {
                transaction
                        .hide(from)
                        .show(to)
                        .commit();
            }
        }
    }
}
