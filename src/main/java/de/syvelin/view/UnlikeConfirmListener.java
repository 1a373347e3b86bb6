/*
 * Positive-button handler of LikeClickListener's unlike dialog: it reverses a like by setting the
 * rate button's false image, storing false under the likebook key, clearing the fragment's rated
 * flag, lowering the like count by one and sending the new state through rateProductAsync.
 */
package de.syvelin.view;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class UnlikeConfirmListener implements DialogInterface.OnClickListener{
    private final String likebook;
    private final ComicItem m_ci;

    UnlikeConfirmListener(LikeClickListener o, String s, ComicItem ci)
    {
        outer = o;
        this.likebook = s;
        this.m_ci = ci;
    }

    final LikeClickListener outer;
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        outer.fragment.rateButton.setImageResource(R.drawable.rank_big_false);
        SharedPreferences.Editor editor = outer.fragment.pref.edit();
        editor.putBoolean(likebook, false);
        editor.commit();
        outer.fragment.rated = false;
        m_ci.Likes = m_ci.Likes - 1;
        outer.fragment.rateProductAsync(outer.fragment.getActivity(), outer.fragment.rated, m_ci.ID);

    }
}
