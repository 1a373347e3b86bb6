/*
 * Shows a list of genre names, one genre_listitem row each. The row whose position equals the
 * session's genreArrowPos gets a visible arrow overlay. Rows are inflated once and then recycled
 * through convertView.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.syvelin.inapppurchase.R;

import java.util.ArrayList;
import java.util.List;

public class GenreArrayAdapter extends ArrayAdapter<String> {
	Context context; 
    int resourceId;
    /**
     * Same list passed to the superclass, so the count there and get(position) here index the same
     * items.
     */
    List<String> genres = new ArrayList<String>();
    
    SessionSingleton application;
    
    public GenreArrayAdapter(Context context, int layoutResourceId, List<String> genres)
    {
        super(context, layoutResourceId, genres);
        this.resourceId = layoutResourceId;
        this.context = context;
        this.genres = genres;
        
        // The session object is fetched once, but genreArrowPos is read on every getView, so a
        // change shows when rows are redrawn.
        application = SessionSingleton.getApplication(context);
        
    }
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.genre_listitem, parent, false);
        }
        
        FrameLayout genreArrowOverlay = (FrameLayout)row.findViewById(R.id.GenreArrowOverlay);
        // Both branches set visibility because a recycled row keeps the overlay state from the
        // position it showed before.
        if(position == application.genreArrowPos) {
        	genreArrowOverlay.setVisibility(View.VISIBLE);
        }
        else {
        	genreArrowOverlay.setVisibility(View.GONE);
        }
        
        TextView tv_genre = (TextView)row.findViewById(R.id.tv_genre);
        tv_genre.setText(genres.get(position).toString());
        
        return row;
        
    }

}
