/*
 * Opens the current comic in the reader at its first page and panel. The comic ID comes from the
 * static FragmentStoreSupport.comicItem rather than a field, and the application is reached
 * through the ReadButtonsListener passed in.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;

class OpenBookClickListener implements View.OnClickListener {

    final private ReadButtonsListener outer;

    OpenBookClickListener(ReadButtonsListener o) {
        this.outer = o;
    }

    @Override
    public void onClick(View view) {

        outer.fragment.application.setBookId(FragmentStoreSupport.comicItem.ID);
        outer.fragment.application.setPage(0);
        outer.fragment.application.setCpage(0);
        outer.fragment.application.setPanel(0);
        outer.fragment.application.setCpanel(0);
        Intent intent = new Intent(outer.fragment.getActivity(), PageAnimationActivity.class);
        outer.fragment.startActivity(intent);

    }
}
