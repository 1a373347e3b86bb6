/*
 * Toggles the like state of one comic from the rate button of a shelf detail view. An unrated
 * comic is liked at once: the button image, the boolean stored under the likebook key, the
 * fragment's rated flag and the comic's like count change, then the rating is sent through
 * rateProductAsync. A rated comic instead asks for confirmation, and UnlikeConfirmListener
 * reverses those same steps if the user agrees.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class LikeClickListener implements View.OnClickListener{
    private final String likebook;
    private final ComicItem m_ci;

    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    LikeClickListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment, String likebook, ComicItem ci)
    {
        fragment = placeholderFragment;
        this.likebook = likebook;
        this.m_ci = ci;
    }

    public void onClick(View v)
    {

        if(!fragment.rated)
        {
            fragment.rateButton.setImageResource(R.drawable.rank_big_true);
            SharedPreferences.Editor editor = fragment.pref.edit();
            editor.putBoolean(likebook, true);
            editor.commit();
            fragment.rated = true;
            m_ci.Likes = m_ci.Likes + 1;
            fragment.rateProductAsync(fragment.getActivity(), fragment.rated, m_ci.ID);
        }
        else
        {
            Resources res = fragment.getResources();
            AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
            // The de.splitter build gets no icon; title and message are format strings filled with
            // the comic's title.
            if(!fragment.getString(R.string.MarketIDSuffix).equals("de.splitter"))
                alert.setIcon(R.drawable.saddog);

            String message = String.format(res.getString(R.string.unlike), m_ci.Title);
            alert.setTitle(message);
            message = String.format(res.getString(R.string.reallyunlike),m_ci.Title);
            alert.setMessage(message);
            alert.setPositiveButton(R.string.yes, new UnlikeConfirmListener( this, likebook,  m_ci ));
            alert.setNegativeButton(R.string.no, null);
            alert.show();
        }
    }
}
