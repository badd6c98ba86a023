/*
 * Builds a tab bar and a ViewPager in code inside a LinearLayout and keeps their selections in
 * step. The constructor runs init, which creates both children, adds them in an order set by
 * tabsOnTop, and then wires a listener on each side. Selecting a tab moves the pager, and a page
 * change selects the matching tab.
 */
package com.torrarel.appbase.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class TabbedPager extends LinearLayout {

    private TabLayout tabs;
    private ViewPager pager;

    /**
     * Field initializers run before the constructor body, so init always sees this value and the
     * pager is added below the tabs.
     */
    private boolean tabsOnTop = true;

    /**
     * Passed directly to LayoutParams, so the unit is pixels, not dp.
     */
    private int tabbarHeight = 50;

    public TabbedPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        initTabs();
        initPager();

        if(tabsOnTop)
            addView(tabs);

        addView(pager);

        if(!tabsOnTop)
            addView(tabs);

        initControls();
    }

    public void AddTab(String title) {
        tabs.addTab(tabs.newTab().setText(title));
    }

    public void AddTab(int icon) {
        tabs.addTab(tabs.newTab().setIcon(icon));
    }

    public void AddTab(View custom) {
        tabs.addTab(tabs.newTab().setCustomView(custom));
    }

    private void initTabs() {
        tabs = new TabLayout(getContext());

        LayoutParams v = new LayoutParams(LayoutParams.MATCH_PARENT, tabbarHeight);
        tabs.setLayoutParams(v);
    }

    private void initPager() {
        pager = new ViewPager(getContext());

        LayoutParams v = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pager.setLayoutParams(v);
    }

    private void initControls() {

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The equality checks stop the two listeners from repeatedly setting each other
                // when one change triggers the other.
                if(pager.getCurrentItem() != tab.getPosition())
                    pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Expects a tab at every page position, since getTabAt is dereferenced without a
                // check.
                if(tabs.getSelectedTabPosition() != position)
                    tabs.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
