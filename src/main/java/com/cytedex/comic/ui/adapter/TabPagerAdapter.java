/*
 * Feeds a ViewPager from tabs registered with addTab, each given as a title and a fragment class
 * name; getItem builds each fragment by reflection through the class's no-argument constructor,
 * and getPageTitle returns the title at the same position.
 */
package com.cytedex.comic.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    List<TabInfo> tabs = new ArrayList<>();

    public void addTab(TabInfo tabinfo) {
        tabs.add(tabinfo);
    }

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {

        Class tabClass = null;
        Fragment f = null;
        try {
            // If the class can't be found or instantiated, the stack trace is printed and null is
            // returned as the fragment.
            tabClass = Class.forName(tabs.get(position).className);
            f = (Fragment) tabClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    public static final class TabInfo {

        String title;
        String className;

        public TabInfo(String title, String className) {
            this.title = title;
            this.className = className;
        }
    }
}
