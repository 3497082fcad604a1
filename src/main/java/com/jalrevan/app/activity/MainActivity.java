/*
 * Runs the main screen of four bottom tabs picked by a radio group. Home and mine are layout views
 * toggled by visibility, while find and lecture are fragments created in fl_main_content on first
 * selection and later only hidden or shown. Home holds a tabbed pager of four fragments. The mine
 * entries share one click handler that sends signed-out users to login. onResume refreshes the
 * user label, and onCreate opens a link the splash screen may have left in preferences.
 */
package com.jalrevan.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrevan.app.R;
import com.jalrevan.app.base.BaseActivity;
import com.jalrevan.app.fragment.FindFragment;
import com.jalrevan.app.fragment.HomeFragment;
import com.jalrevan.app.fragment.LectureFragment;
import com.jalrevan.app.fragment.homefragment.AudioFragment;
import com.jalrevan.app.fragment.homefragment.BoutiqueFragment;
import com.jalrevan.app.fragment.homefragment.ClassifyFragment;
import com.jalrevan.app.utils.CommonUtils;

import java.util.List;

/**
 * The main screen: a bottom bar of four tabs. Home holds the home page and its sibling pages, find and
 * lecture are fragments switched with show/hide, and mine lists the user's entries.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /** Banner lists that the home fragments fill from getAllAdv and the other pages read. */
    public static List<String> homeBenner;
    public static List<String> discoverBenner;
    public static List<String> discoverBennerTitles;
    public static List<String> discoverBennerUrls;
    public static List<String> listenBenner;

    /**
     * Containers of the home and mine tabs; switchTab shows each only while its own radio button
     * is checked.
     */
    private View llHome;
    private View llMine;
    private TextView txtMineUser;
    /**
     * Null until find or lecture is first checked. Once created, each fragment is kept, so later
     * switches only hide and show it and its state survives.
     */
    private FindFragment findFragment;
    private LectureFragment lectureFragment;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        llHome = findViewById(R.id.ll_main_home);
        llMine = findViewById(R.id.ll_main_mine);
        txtMineUser = findViewById(R.id.txt_mine_user);

        // The adapter hands out these same four instances by position, so the page count follows
        // the array. home_tabs needs at least four entries, or getPageTitle throws
        // ArrayIndexOutOfBoundsException.
        final Fragment[] homePages = {new HomeFragment(), new BoutiqueFragment(), new AudioFragment(), new ClassifyFragment()};
        final String[] homeTitles = getResources().getStringArray(R.array.home_tabs);
        ViewPager vpHome = findViewById(R.id.vp_main_home);
        vpHome.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return homePages[position];
            }

            @Override
            public int getCount() {
                return homePages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return homeTitles[position];
            }
        });
        TabLayout tabHome = findViewById(R.id.tab_main_home);
        // Builds one tab per pager page, labelled from getPageTitle, and keeps tab and page
        // selection in step.
        tabHome.setupWithViewPager(vpHome);

        RadioGroup rgMain = findViewById(R.id.rg_main);
        rgMain.setOnCheckedChangeListener((group, checkedId) -> switchTab(checkedId));
        // The seven mine entries share onClick, which dispatches by view id. txt_mine_user has no
        // case there, so it only acts when it sends a signed-out user to login.
        for (int id : new int[]{R.id.txt_mine_user, R.id.txt_mine_buy, R.id.txt_mine_sub, R.id.txt_mine_wallet,
                R.id.txt_mine_earn, R.id.txt_mine_work, R.id.txt_mine_setting}) {
            findViewById(id).setOnClickListener(this);
        }

        // A tap on the open-ad image of the splash screen leaves its link to be opened once here.
        SharedPreferences loginBk = getSharedPreferences("loginBk", MODE_PRIVATE);
        // A value of 1 marks a pending link; a missing key reads as 0 and nothing opens.
        if (loginBk.getInt("loginBk", 0) == 1) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("name", getString(R.string.app_name));
            intent.putExtra("url", loginBk.getString("loginUrl", ""));
            // Both keys are removed with a synchronous commit before the page starts, so a later
            // onCreate, such as after rotation, finds no flag and does not open the link again.
            loginBk.edit().remove("loginBk").remove("loginUrl").commit();
            startActivity(intent);
        }
    }

    /**
     * Runs on every return to the screen, so a login or logout done elsewhere shows at once: the
     * login prompt when needsLogin is true, else the stored userName, or an empty label if none is
     * saved.
     */
    @Override
    protected void onResume() {
        super.onResume();
        txtMineUser.setText(CommonUtils.needsLogin(this) ? getString(R.string.mine_login)
                : getSharedPreferences("ZBZKUserData", MODE_PRIVATE).getString("userName", ""));
    }

    /**
     * Each call hides both fragments before showing the chosen one, so home or mine leave both
     * hidden. Example: the first check of find sets both views GONE and adds and shows a new
     * FindFragment; checking lecture then hides it and adds LectureFragment in the same container.
     */
    private void switchTab(int checkedId) {
        llHome.setVisibility(checkedId == R.id.rb_main_home ? View.VISIBLE : View.GONE);
        llMine.setVisibility(checkedId == R.id.rb_main_mine ? View.VISIBLE : View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (lectureFragment != null) {
            transaction.hide(lectureFragment);
        }
        if (checkedId == R.id.rb_main_find) {
            if (findFragment == null) {
                findFragment = new FindFragment();
                transaction.add(R.id.fl_main_content, findFragment);
            }
            transaction.show(findFragment);
        } else if (checkedId == R.id.rb_main_lecture) {
            if (lectureFragment == null) {
                lectureFragment = new LectureFragment();
                transaction.add(R.id.fl_main_content, lectureFragment);
            }
            transaction.show(lectureFragment);
        }
        transaction.commit();
    }

    @Override
    public void onClick(View view) {
        // While signed out, every entry but settings opens LoginActivity and stops here, so
        // settings stays reachable without an account.
        if (CommonUtils.needsLogin(this)) {
            if (view.getId() != R.id.txt_mine_setting) {
                startActivity(LoginActivity.class);
                return;
            }
        }
        switch (view.getId()) {
            case R.id.txt_mine_buy:
                startActivity(MyBuyActivity.class);
                break;
            case R.id.txt_mine_sub:
                startActivity(MySubActivity.class);
                break;
            case R.id.txt_mine_wallet:
                startActivity(MyWalletActivity.class);
                break;
            case R.id.txt_mine_earn:
                startActivity(MyEarnActivity.class);
                break;
            case R.id.txt_mine_work:
                startActivity(MyWorkActivity.class);
                break;
            case R.id.txt_mine_setting:
                startActivity(SettingActivity.class);
                break;
        }
    }
}
