package de.syvelin.view;

import android.view.View;
import android.widget.AdapterView;

import de.syvelin.shark.lib.CatalogItem;
import de.syvelin.shark.lib.ComicItem;

import java.util.List;

class ComicItemClickListener implements AdapterView.OnItemClickListener {


    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    ComicItemClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment)
    {
        fragment = placeholderFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,int pos, long id)
    {
        CatalogItem catItem;
        int catid = 0;

        List<ComicItem> catalog = fragment.application.getProductCatalogItem().getProductList();

        for (ComicItem catItem2 : catalog)
        {
            if(catItem2.ID == fragment.myGalAdapter.getItem(pos).ID)
                break;
            catid = catid + 1;

        }

        catItem = fragment.application.getProductCatalogItem();

        if(catItem != null)
        {
            try
            {
                fragment.m_comicItem = (ComicItem) catItem.getProductList().get(catid);
            }
            catch (IndexOutOfBoundsException iobe)
            {
                fragment.m_comicItem = new ComicItem();
            }
        }
        else
        {
            fragment.m_comicItem = new ComicItem();
        }

        fragment.sv_detail.scrollTo(0, 0);
        fragment.setDetailView(fragment.m_comicItem);

    }
}
