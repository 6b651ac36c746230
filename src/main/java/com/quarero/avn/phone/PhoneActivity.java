/*
 * Hosts a three-tab phone screen for recent calls, contacts and call settings, and keeps a tab
 * strip and a ViewPager in step. The arrays are parallel: entry i of tabTitles, tabIcons and
 * tabSelectedIcons describes page i of fragments, so all four must keep the same length and order.
 * Tab taps move the pager through the select listener. Swipes move the tab strip through
 * pageChangeListener, which is detached in onDestroy.
 */
package com.quarero.avn.phone;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.quarero.carnet.m.main.avn.R;

import java.util.ArrayList;

public class PhoneActivity extends VtBaseActivity {

    public ImageView backButton;
    public CommonTabLayout tabLayout;
    public ViewPager viewPager;

    public ArrayList<CustomTabEntity> tabEntries = new ArrayList<>();

    /**
     * Created once per activity and handed to every adapter built for the pager, including the
     * adapters rebuilt on orientation change.
     */
    public Fragment[] fragments = new Fragment[]{new RecentCallFragment(), new ContactsFragment(),
            new CallSetFragment()};
    public int[] tabTitles = new int[]{R.string.recent_call, R.string.contacts, R.string.call_set};
    public int[] tabIcons = new int[]{R.drawable.recent, R.drawable.contacts, R.drawable.call_set};
    public int[] tabSelectedIcons = new int[]{R.drawable.recent_selected, R.drawable.contacts_selected, R.drawable.call_set_selected};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        backButton = findViewById(R.id.ivBack);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        setupTabsAndPager();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait and landscape both install a fresh adapter over the same fragment array, so the
        // pager asks for its pages again. Any other orientation value leaves the pager as it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
                break;
            default:
                break;
        }
    }


    public final void setupTabsAndPager() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneActivity.this.finish();
            }
        });
        // The TabEntry constructor takes the title, then the selected icon, then the unselected
        // icon, which is why tabSelectedIcons is passed before tabIcons.
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntries.add(new TabEntry(tabTitles[i], tabSelectedIcons[i], tabIcons[i]));
        }
        tabLayout.setTabData(tabEntries);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                PhoneActivity.this.viewPager.setCurrentItem(position);
            }

            // Tapping the tab that is already selected does nothing.
            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(pageChangeListener);

    }

    /**
     * onPageSelected is the only callback used. It mirrors the pager's page onto the tab strip,
     * which completes the two-way sync with the tab select listener.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            PhoneActivity.this.tabLayout.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Adapts one tab's resource IDs to the tab library's interface. The title string is resolved
     * from its resource on every call.
     */
    public class TabEntry implements CustomTabEntity {
        public int titleRes;
        public int selectedIconRes;
        public int unselectedIconRes;

        public TabEntry(int titleRes, int selectedIconRes, int unselectedIconRes) {
            this.titleRes = titleRes;
            this.selectedIconRes = selectedIconRes;
            this.unselectedIconRes = unselectedIconRes;
        }

        @Override
        public String getTabTitle() {
            return PhoneActivity.this.getString(titleRes);
        }

        @Override
        public int getTabSelectedIcon() {
            return selectedIconRes;
        }

        @Override
        public int getTabUnselectedIcon() {
            return unselectedIconRes;
        }
    }

    /**
     * Pages come straight from the given array, position for position. getCount reports zero when
     * the array is null.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public Fragment[] fragments;

        public TabPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }
    }
}
