/*
 * Opens the reader for one comic: it stores the comic's ID on the application and resets page,
 * cpage, panel and cpanel to 0 before starting PageAnimationActivity, so each read starts from
 * those zero positions.
 */
package de.syvelin.view;

import android.content.Intent;
import android.view.View;

import de.syvelin.inapppurchase.PageAnimationActivity;
import de.syvelin.shark.lib.ComicItem;

class ReadClickListener implements View.OnClickListener{
    private final ComicItem m_ci;

    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    ReadClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment, ComicItem ci)
    {
        fragment = placeholderFragment;
        m_ci = ci;
    }

    public void onClick(View v)
    {
        fragment.application.setBookId(m_ci.ID);
        fragment.application.setPage(0);
        fragment.application.setCpage(0);
        fragment.application.setPanel(0);
        fragment.application.setCpanel(0);
        Intent intent = new Intent(fragment.getActivity(), PageAnimationActivity.class);
        fragment.startActivity(intent);
    }
}
