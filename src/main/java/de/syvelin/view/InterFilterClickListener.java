/*
 * Toggles the fourth catalog filter on the browse list, in the same steps as the other filter
 * listeners. It clears the other flags and button styles, rebuilding the full list first if one of
 * them was set. It then either shows this filter's catalog or, on a second press, returns to the
 * full list. Which catalog is shown depends on MarketIDSuffix: two suffix values get the A–Z
 * catalog and every other value gets the inter catalog.
 */
package de.syvelin.view;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicArrayAdapter;

class InterFilterClickListener implements View.OnClickListener {

    InterFilterClickListener(FragmentStoreSupport.StoreBrowseFragment fragment, Button tbFree, Button tbNew,
                                    Button tbTop, Button tbInter) {
        this.fragment = fragment;
        this.tbFree = tbFree;
        this.tbNew = tbNew;
        this.tbTop = tbTop;
        this.tbInter = tbInter;
    }

    final FragmentStoreSupport.StoreBrowseFragment fragment;

    private final Button tbFree;
    private final Button tbNew;
    private final Button tbTop;
    private final Button tbInter;

    public void onClick(View v) {
        // A reset is needed only when leaving another filter; with no filter on, the list is left
        // as it is.
        if (fragment.filterFree || fragment.filterTop || fragment.filterNew) {
            fragment.resetListData(fragment.getActivity());
        }

        fragment.filterFree = false;
        fragment.filterNew = false;
        fragment.filterTop = false;
        tbFree.setTextColor(Color.WHITE);
        tbNew.setTextColor(Color.WHITE);
        tbTop.setTextColor(Color.WHITE);

        // Background drawables change only for one MarketIDSuffix value; other builds change text
        // colour alone.
        if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
            tbFree.setBackgroundResource(R.drawable.filterbutton1);
            tbNew.setBackgroundResource(R.drawable.filterbutton1);
            tbTop.setBackgroundResource(R.drawable.filterbutton1);
        }

        if (!fragment.filterInter) {
            // Both suffix tests are evaluated and their results OR-ed; a match on either picks the
            // A–Z product list.
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")
                    | fragment.getString(R.string.MarketIDSuffix)
                    .equals("de.ehapa")) {
                fragment.listItem = fragment.application
                        .getAZProductCatalogItem().getProductList();
            } else {
                fragment.listItem = fragment.application
                        .getInterProductCatalogItem().getProductList();
            }

            // A new adapter is built over the chosen list so the ListView shows only this catalog.
            fragment.adapter = new ComicArrayAdapter(fragment.getActivity(),
                    R.layout.comic_listitem, fragment.listItem);

            fragment.lv.setAdapter(fragment.adapter);
            tbInter.setTextColor(fragment.getResources().getColor(
                    R.color.himbeere));
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                tbInter.setBackgroundResource(R.drawable.filterbutton2);
            }
            // The flag is set last, so the next press takes the else branch and turns the filter
            // off.
            fragment.filterInter = true;
        } else {
            // Turning off rebuilds the full list through resetListData and binds the fragment's
            // current adapter again.
            fragment.resetListData(fragment.getActivity());
            fragment.lv.setAdapter(fragment.adapter);
            tbInter.setTextColor(Color.WHITE);
            if (fragment.getString(R.string.MarketIDSuffix).equals("de.splitter")) {
                tbInter.setBackgroundResource(R.drawable.filterbutton1);
            }
            fragment.filterInter = false;
        }
    }

}
