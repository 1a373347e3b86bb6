/*
 * Toggles the shelf's new filter each time its button is tapped. Every tap clears the free, top
 * and inter flags, calls resetListData if one of them was on, and resets those buttons to white,
 * plus the plain background under one market suffix. If new was already active, the list reverts
 * to unsorted order. Otherwise comics are loaded most recently added first. Either way the shared
 * static adapter is rebuilt and the new button restyled.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;
import de.syvelin.shark.lib.ComicFinder;

class ShelfNewFilterClickListener implements View.OnClickListener {
    final FragmentShelfSupport.BookShelfFragment fragment;
    private final Button tbFree;
    private final Button tbInter;
    private final Button tbNew;
    private final Button tbTop;

    /**
     * The argument order here is free, top, inter, new, which differs from the sibling listeners.
     */
    ShelfNewFilterClickListener(FragmentShelfSupport.BookShelfFragment bookShelfFragment, Button button, Button button2, Button button3, Button button4) {
        this.fragment = bookShelfFragment;
        this.tbFree = button;
        this.tbTop = button2;
        this.tbInter = button3;
        this.tbNew = button4;
    }

    public void onClick(View v) {
        if (this.fragment.filterFree || this.fragment.filterTop || this.fragment.filterInter) {
            this.fragment.resetListData(this.fragment.getActivity());
        }
        this.fragment.filterFree = false;
        this.fragment.filterTop = false;
        this.fragment.filterInter = false;
        this.tbFree.setTextColor(Color.WHITE);
        this.tbTop.setTextColor(Color.WHITE);
        this.tbInter.setTextColor(Color.WHITE);
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.tbFree.setBackgroundResource(R.drawable.filterbutton1);
            this.tbTop.setBackgroundResource(R.drawable.filterbutton1);
            this.tbInter.setBackgroundResource(R.drawable.filterbutton1);
        }
        // A second tap on an active new filter turns it off and reloads the unfiltered, unsorted
        // list.
        if (this.fragment.filterNew) {
            this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.UNSORTED);
            FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(this.fragment.getActivity(), R.layout.comic_shelfitem, this.fragment.listItem);
            this.fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
            this.tbNew.setTextColor(Color.WHITE);
            if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                this.tbNew.setBackgroundResource(R.drawable.filterbutton1);
            }
            this.fragment.filterNew = false;
            return;
        }
        // LASTADDED ordering is what marks this as the new filter; the flag set at the end
        // remembers it for the next tap.
        this.fragment.listItem = ComicFinder.getBooks(this.fragment.getActivity(), ComicFinder.sortBy.LASTADDED);
        FragmentShelfSupport.BookShelfFragment.adapter = new ComicArrayAdapter(this.fragment.getActivity(), R.layout.comic_shelfitem, this.fragment.listItem);
        this.fragment.lv.setAdapter(FragmentShelfSupport.BookShelfFragment.adapter);
        // The active button is shown in the himbeere colour, and under the matching market suffix
        // also with the filterbutton2 background.
        this.tbNew.setTextColor(this.fragment.getResources().getColor(R.color.himbeere));
        if (this.fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            this.tbNew.setBackgroundResource(R.drawable.filterbutton2);
        }
        this.fragment.filterNew = true;
    }
}
