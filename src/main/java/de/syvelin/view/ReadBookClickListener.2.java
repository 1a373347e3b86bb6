/*
 * Starts the reader for the comic given to the constructor, always at the beginning.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.ComicItem;

class ReadBookClickListener implements View.OnClickListener {
    final private FragmentStoreSupport.StoreDetailFragment fragment;
    private final ComicItem   comic;

    ReadBookClickListener(FragmentStoreSupport.StoreDetailFragment fragment, ComicItem item) {
        this.fragment = fragment;
        this.comic = item;
    }

    @Override
    public void onClick(View v) {
        // Page, cpage, panel and cpanel are all set to 0 before the reader activity starts, unlike
        // ResumeBookClickListener, which takes them from readingstates.
        fragment.application.setBookId(comic.ID);
        fragment.application.setPage(0);
        fragment.application.setCpage(0);
        fragment.application.setPanel(0);
        fragment.application.setCpanel(0);
        Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
        fragment.startActivity(intent);
    }
}
