/*
 * Toggles the shelf's inter filter each time its button is tapped. Every tap first clears the
 * free, new and top flags and resets those buttons to white text, plus the plain background under
 * one market suffix. It then either reverts the list to unsorted order or loads it alphabetically,
 * rebuilds the shared static adapter and restyles the inter button. The fragment's boolean flags
 * are the only record of which filter is on, and the new and top listeners follow the same
 * pattern.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicFinder;

class ShelfInterFilterClickListener implements View.OnClickListener {
    final FragmentShelfSupport.BookShelfFragment fragment;
    private final Button tbFree;
    private final Button tbInter;
    private final Button tbNew;
    private final Button tbTop;

    /**
     * The argument order is free, new, top, inter. The sibling listeners take their buttons in
     * other orders, so each call must match its own constructor.
     */
    ShelfInterFilterClickListener(FragmentShelfSupport.BookShelfFragment bookShelfFragment, Button button, Button button2, Button button3, Button button4) {
        this.fragment = bookShelfFragment;
        this.tbFree = button;
        this.tbNew = button2;
        this.tbTop = button3;
        this.tbInter = button4;
    }

    public void onClick(View v) {
        // resetListData runs only when another filter was active, and it runs before the flags
        // below are cleared.
        if (this.fragment.filterFree || this.fragment.filterTop || this.fragment.filterNew) {
            this.fragment.resetListData(this.fragment.getActivity());
        }
        this.fragment.filterFree = false;
        this.fragment.filterNew = false;
        this.fragment.filterTop = false;
        this.tbFree.setTextColor(Color.WHITE);
        this.tbNew.setTextColor(Color.WHITE);
        this.tbTop.setTextColor(Color.WHITE);
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.tbFree.setBackgroundResource(R.drawable.filterbutton1);
            this.tbNew.setBackgroundResource(R.drawable.filterbutton1);
            this.tbTop.setBackgroundResource(R.drawable.filterbutton1);
        }
        // A second tap while inter is already active switches it off: the full list is reloaded
        // unsorted and the button goes back to its inactive style.
        if (this.fragment.filterInter) {
            this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.UNSORTED);
            FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(this.fragment.getActivity(), R.layout.comic_shelfitem, this.fragment.listItem);
            this.fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
            this.tbInter.setTextColor(Color.WHITE);
            if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                this.tbInter.setBackgroundResource(R.drawable.filterbutton1);
            }
            this.fragment.filterInter = false;
            return;
        }
        // When MarketIDSuffix equals this value the list is sorted by series (AZSERIES); otherwise
        // it is sorted plainly A to Z.
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.AZSERIES);
        } else {
            this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.AZ);
        }
        // The adapter is a static field that ShelfItemClickListener reads, so replacing it changes
        // which comic each row position maps to.
        FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(this.fragment.getActivity(), R.layout.comic_shelfitem, this.fragment.listItem);
        this.fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
        this.tbInter.setTextColor(this.fragment.getResources().getColor(R.color.himbeere));
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.tbInter.setBackgroundResource(R.drawable.filterbutton2);
        }
        this.fragment.filterInter = true;
    }
}
