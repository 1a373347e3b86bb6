/*
 * Toggles the shelf's top filter each time its button is tapped. Every tap clears the free, new
 * and inter flags and resets those buttons to white, plus the plain background under one market
 * suffix. If top was already active, the list reverts to unsorted order. Otherwise it is loaded
 * with TOP ordering. The shared static adapter that ShelfItemClickListener reads is rebuilt in
 * both cases, and the flag is flipped to match.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicFinder;

class ShelfTopFilterClickListener implements View.OnClickListener {
    final FragmentShelfSupport.BookShelfFragment fragment;
    private final Button tbFree;
    private final Button tbInter;
    private final Button tbNew;
    private final Button tbTop;

    /**
     * The argument order here is free, new, inter, top, which differs from the sibling listeners.
     */
    ShelfTopFilterClickListener(FragmentShelfSupport.BookShelfFragment bookShelfFragment, Button button, Button button2, Button button3, Button button4) {
        this.fragment = bookShelfFragment;
        this.tbFree = button;
        this.tbNew = button2;
        this.tbInter = button3;
        this.tbTop = button4;
    }

    public void onClick(View v) {
        if (!this.fragment.filterFree && !this.fragment.filterNew) {
        }
        this.fragment.filterFree = false;
        this.fragment.filterNew = false;
        this.fragment.filterInter = false;
        this.tbFree.setTextColor(Color.WHITE);
        this.tbNew.setTextColor(Color.WHITE);
        this.tbInter.setTextColor(Color.WHITE);
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.tbFree.setBackgroundResource(R.drawable.filterbutton1);
            this.tbNew.setBackgroundResource(R.drawable.filterbutton1);
            this.tbInter.setBackgroundResource(R.drawable.filterbutton1);
        }
        // A second tap while top is active switches the filter off and reloads the unsorted list.
        if (this.fragment.filterTop) {
            this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.UNSORTED);
            FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(this.fragment.getActivity(), R.layout.comic_shelfitem, this.fragment.listItem);
            this.fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
            this.tbTop.setTextColor(Color.WHITE);
            if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                this.tbTop.setBackgroundResource(R.drawable.filterbutton1);
            }
            this.fragment.filterTop = false;
            return;
        }
        // TOP ordering comes from ComicFinder; the new adapter replaces the static one, so later
        // row taps resolve against this order.
        this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.TOP);
        FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(this.fragment.getActivity(), R.layout.comic_shelfitem, this.fragment.listItem);
        this.fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
        this.tbTop.setTextColor(this.fragment.getResources().getColor(R.color.himbeere));
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.tbTop.setBackgroundResource(R.drawable.filterbutton2);
        }
        this.fragment.filterTop = true;
    }
}
