package com.selvovex.taxi.driver.lit.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.selvovex.taxi.driver.lit.R;

/**
 * A screen of pages, one fragment each, with a tab per page under the toolbar. The up arrow closes
 * it. notifyDataSetChanged on adapter puts a new fragment in every page, which asks the server for
 * its data again.
 */
public abstract class PagesActivity extends AppCompatActivity {

    private final int screenTitle;
    private final int[] pageTitles;

    public FragmentStatePagerAdapter adapter;

    protected PagesActivity(int screenTitle, int... pageTitles) {
        this.screenTitle = screenTitle;
        this.pageTitles = pageTitles;
    }

    /** A new fragment for the page at this position. */
    protected abstract Fragment getPage(int position);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pages_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(screenTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getPage(position);
            }

            @Override
            public int getCount() {
                return pageTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(pageTitles[position]);
            }

            // No page keeps its fragment: on a data change each one is removed and made anew, so no
            // row of the old fragment's list is left behind.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
