/*
 * Pager adapter that shows a fixed number of pages, all inflated from one layout. getItem creates
 * a fresh ItemFragment that holds the adapter and its page position. The fragment takes its layout
 * from the adapter and, once its view exists, hands the view and position to the onRenderItem
 * action to fill in.
 */
package com.torrarel.appbase.Base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torrarel.appbase.Utilities.ParamAction;

public class ItemPagerAdapter extends FragmentStatePagerAdapter{

    private int layout;
    private int size;
    private ParamAction<ItemPagerView> onRenderItem;

    public ItemPagerAdapter(AppCompatActivity parentActivity,int layout, int size, ParamAction<ItemPagerView> onRenderItem) {
        super(parentActivity.getSupportFragmentManager());
        this.size = size;
        this.layout = layout;
        this.onRenderItem = onRenderItem;
    }

    @Override
    public int getCount() {
        return this.size;
    }

    @Override
    public BaseFragment getItem(int position) {
        // Pages are not cached here; each call builds a new fragment.
        ItemFragment page = new ItemFragment();
        page.adapter = this;
        page.position = position;
        return page;
    }

    /**
     * A page; the fragment manager takes only public static fragment classes.
     */
    public static class ItemFragment extends BaseFragment{
        private ItemPagerAdapter adapter;
        private int position;

        @Override
        public void Layout() {
            this.layout = adapter.layout;
        }

        @Override
        public void Start() {
            // Runs from onCreateView, so the view passed in is the freshly inflated page.
            adapter.onRenderItem.Do(new ItemPagerView(getView(),position));
        }
    }

    public static class ItemPagerView{
        public View view;
        public int position;
        public ItemPagerView(View view, int position){
            this.view = view;
            this.position = position;
        }
    }
}
