/*
 * Supplies an adapter-backed widget with one view per book page: the page's stored thumbnail above
 * its title in white text. The constructor fixes the page order once, using the book's list as is
 * when direction is true and otherwise building a reversed copy. getView, getItem and getItemId
 * all wrap the position modulo the page count, so negative and oversized positions land inside the
 * list. The book must have at least one page, because a count of zero makes these modulo
 * operations throw.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends BaseAdapter {

/** The context. */
private Context context;

/** The Pagelist. */
private List<Page> Pagelist;
private int page_nr;
private Book book;
FileHandler fh = new FileHandler();

/**
* Instantiates a new page adapter.
*
* @param context the context
* @param book the book
*/
public PageAdapter(Context context, Book book) {
this.context = context;
this.book = book;
if(book.direction) this.Pagelist = book.getPageList();
else { this.Pagelist = new ArrayList<Page>(); 
// Inserting each page at index 0 reverses the order, so pages A, B, C become C, B, A.
for (Page p:book.getPageList()) { this.Pagelist.add(0,p);
	
}}

}
/* (non-Javadoc)
* @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
*/
@Override
public View getView(int position, View convertView, ViewGroup parent) {

LinearLayout v = new LinearLayout(context);
TextView t = new TextView(context);
ImageView iV = new ImageView(context);
// Java's % keeps the sign of the left operand, so -1 % 5 is -1, and the next line adds the size to
// give 4.
int i = position % Pagelist.size();
if (i<0) i = i+Pagelist.size(); 
	

// After wrapping, i is always within range; page_nr keeps the number of the page rendered most
// recently.
if(i<Pagelist.size()) page_nr = Pagelist.get(i).getPageNr();

//Thumbnail from SD
Bitmap bg = FileHandler.getThumbFromSD(context,page_nr,book.getBookId());
iV.setImageBitmap(bg);
iV.setPadding(5, 5, 5, 5);

t.setText(Pagelist.get(i).getTitle());
t.setTextSize(15);
t.setGravity(Gravity.CENTER_HORIZONTAL);
t.setPadding(5, 0, 5, 5);
t.setTextColor(Color.WHITE);
v.setOrientation(LinearLayout.VERTICAL);
v.addView(iV);
v.addView(t);

return v;
}

@Override
public int getCount() {
return Pagelist.size();
}

@Override
public Object getItem(int position) {
// Returns the wrapped index itself, boxed, not the Page object at that index.
int i = position % Pagelist.size();
if (i<0) i = i+Pagelist.size();
return i;
}

   public int scaled(int dip) {
    Context applicationContext = context.getApplicationContext(); 
    float wh = applicationContext.getResources().getDisplayMetrics().heightPixels;
    // Scales against an 800-pixel-high reference, so 100 on a 1600-pixel-tall screen gives 200
    // pixels.
    int px = (int) ((float)dip * wh / 800);
    return px;
}
@Override
public long getItemId(int position) {

int i = position % Pagelist.size();
if (i<0) i = i+Pagelist.size();
return i;
}

}
