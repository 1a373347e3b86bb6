/*
 * Toggles the user's like for a comic. A first tap marks it liked at once: the button image
 * changes, likeKey is stored as true in the fragment's preferences, the local Likes count rises,
 * and the new state is sent through rateProductAsync. When the comic is already liked, a
 * confirmation dialog is shown instead, and only its yes button reverses each of those steps.
 */
package de.syvelin.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;

import de.syvelin.inapppurchase.R;
import de.syvelin.shark.lib.ComicItem;

class RateButtonListener implements View.OnClickListener
	{
			private final FragmentShelfSupport.BookShelfDetailFragment fragment;
			private final String likeKey;
			private final ComicItem comicItem;
			
			RateButtonListener (FragmentShelfSupport.BookShelfDetailFragment fragment, String likeKey, ComicItem comicItem)
			{
				this.fragment = fragment;
				this.likeKey = likeKey;
				this.comicItem = comicItem;
			}

			public void onClick(View v)
			{
				AlertDialog.Builder alert;
				
				if (!fragment.rated)
				{
					fragment.rateButton.setImageResource(R.drawable.rank_big_true);
					
					// commit writes the preference synchronously, before the rating is sent.
					SharedPreferences.Editor editor = fragment.pref.edit();
					editor.putBoolean(likeKey, true);
					editor.commit();

					fragment.rated=true;							
					// The like path raises the local Likes count; the unlike path lowers it.
					this.comicItem.Likes++;
					
					
					fragment.rateProductAsync(fragment.getActivity(), fragment.rated, this.comicItem.ID);
				}
				else
				{
					Resources res = fragment.getResources();
					alert = new AlertDialog.Builder(v.getContext());
					
					// The dialog icon is set for every build whose MarketIDSuffix string is not
					// de.splitter.
					if(!fragment.getString(R.string.MarketIDSuffix).equals("de.splitter"))
					{
						alert.setIcon(R.drawable.saddog);
					}
				
					// Both strings are format patterns that take the comic title as their
					// argument.
					String message = String.format(res.getString(R.string.unlike),this.comicItem.Title);
					alert.setTitle(message);
					message = String.format(res.getString(R.string.reallyunlike),this.comicItem.Title);
					alert.setMessage(message);
				
					alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							fragment.rateButton.setImageResource(R.drawable.rank_big_false);
							
							SharedPreferences.Editor editor = fragment.pref.edit();
							editor.putBoolean(likeKey, false);
							editor.commit();
					
							fragment.rated=false;
							comicItem.Likes--;
							
							fragment.rateProductAsync(fragment.getActivity(), fragment.rated, comicItem.ID);
						}
					});
				
					// No leaves the like, the image and the count unchanged.
					alert.setNegativeButton(R.string.no, null);
					alert.show();
				}
			}
		}
