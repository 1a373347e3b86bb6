/*
 * Toggles the new-products filter on the browse list. Each press clears the other three filter
 * flags and paints their buttons as unselected, rebuilding the full list first if one was on. It
 * then either shows the new-products catalog through a new ComicArrayAdapter and highlights this
 * button, or, if this filter was already on, rebuilds the full list and unhighlights it. The
 * flags, list and adapter live on the fragment and are shared with the other filter listeners, so
 * at most one filter is on afterwards.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;

class NewFilterClickListener implements View.OnClickListener {

    NewFilterClickListener(FragmentStoreSupport.StoreBrowseFragment fragment, Button tbFree, Button tbTop,
                                  Button tbInter, Button tbNew) {
        this.fragment = fragment;
        this.tbFree = tbFree;
        this.tbTop = tbTop;
        this.tbInter = tbInter;
        this.tbNew = tbNew;
    }

    final FragmentStoreSupport.StoreBrowseFragment fragment;

    private final Button tbFree;
    private final Button tbTop;
    private final Button tbInter;
    private final Button tbNew;

    public void onClick(View v) {
        // The full list is rebuilt here only when another filter was on; with none on, nothing is
        // reset before the toggle below.
        if (fragment.filterFree || fragment.filterTop || fragment.filterInter) {
            fragment.resetListData(fragment.getActivity());
        }

        fragment.filterFree = false;
        fragment.filterTop = false;
        fragment.filterInter = false;
        tbFree.setTextColor(Color.WHITE);
        tbTop.setTextColor(Color.WHITE);
        tbInter.setTextColor(Color.WHITE);

        // Background drawables change only for one MarketIDSuffix value; other builds change text
        // colour alone.
        if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            tbFree.setBackgroundResource(R.drawable.filterbutton1);
            tbTop.setBackgroundResource(R.drawable.filterbutton1);
            tbInter.setBackgroundResource(R.drawable.filterbutton1);
        }

        // Selecting makes the new-products list the fragment's listItem and binds a fresh adapter
        // over it to the ListView.
        if (!fragment.filterNew) {
            fragment.listItem = fragment.application.getNewProductCatalogItem()
                    .getProductList();
            fragment.adapter = new ComicArrayAdapter(fragment.getActivity(),
                    R.layout.comic_listitem, fragment.listItem);
            fragment.lv.setAdapter(fragment.adapter);
            tbNew.setTextColor(fragment.getResources()
                    .getColor(R.color.himbeere));
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                tbNew.setBackgroundResource(R.drawable.filterbutton2);
            }
            fragment.filterNew = true;
        } else {
            // Deselecting rebuilds the list through resetListData and binds the fragment's current
            // adapter again.
            fragment.resetListData(fragment.getActivity());
            fragment.lv.setAdapter(fragment.adapter);
            tbNew.setTextColor(Color.WHITE);
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                tbNew.setBackgroundResource(R.drawable.filterbutton1);
            }
            fragment.filterNew = false;
        }
    }

}
