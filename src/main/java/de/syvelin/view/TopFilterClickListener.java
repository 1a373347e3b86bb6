/*
 * Toggles the top-downloads filter on the browse list. Each press clears the other three filter
 * flags and paints their buttons as unselected, rebuilding the full list first if one was on. It
 * then either shows the top-download catalog through a new ComicArrayAdapter and highlights this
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

class TopFilterClickListener implements View.OnClickListener {

    TopFilterClickListener(FragmentStoreSupport.StoreBrowseFragment fragment, Button tbFree, Button tbNew,
                                  Button tbInter, Button tbTop) {
        this.fragment = fragment;
        this.tbFree = tbFree;
        this.tbNew = tbNew;
        this.tbInter = tbInter;
        this.tbTop = tbTop;
    }

    final FragmentStoreSupport.StoreBrowseFragment fragment;

    private final Button tbFree;
    private final Button tbNew;
    private final Button tbInter;
    private final Button tbTop;

    public void onClick(View v) {
        // The full list is rebuilt here only when another filter was on; with none on, nothing is
        // reset before the toggle below.
        if (fragment.filterFree || fragment.filterNew || fragment.filterInter) {
            fragment.resetListData(fragment.getActivity());
        }

        fragment.filterFree = false;
        fragment.filterNew = false;
        fragment.filterInter = false;

        tbFree.setTextColor(Color.WHITE);
        tbNew.setTextColor(Color.WHITE);
        tbInter.setTextColor(Color.WHITE);

        // Background drawables change only for one MarketIDSuffix value; other builds change text
        // colour alone.
        if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            tbFree.setBackgroundResource(R.drawable.filterbutton1);
            tbNew.setBackgroundResource(R.drawable.filterbutton1);
            tbInter.setBackgroundResource(R.drawable.filterbutton1);
        }

        // Selecting makes the top-download list the fragment's listItem and binds a fresh adapter
        // over it to the ListView.
        if (!fragment.filterTop) {
            fragment.listItem = fragment.application
                    .getTopDownloadProductCatalogItem().getProductList();
            fragment.adapter = new ComicArrayAdapter(fragment.getActivity(),
                    R.layout.comic_listitem, fragment.listItem);
            fragment.lv.setAdapter(fragment.adapter);
            tbTop.setTextColor(fragment.getResources().getColor(
                    R.color.himbeere));
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                tbTop.setBackgroundResource(R.drawable.filterbutton2);
            }
            fragment.filterTop = true;
        } else {
            // Deselecting rebuilds the list through resetListData and binds the fragment's current
            // adapter again.
            fragment.resetListData(fragment.getActivity());
            fragment.lv.setAdapter(fragment.adapter);
            tbTop.setTextColor(Color.WHITE);
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                tbTop.setBackgroundResource(R.drawable.filterbutton1);
            }
            fragment.filterTop = false;
        }
    }
}
