/*
 * Backs an AdapterView with ImageViews that show the icons of a Book list. getCount reports the
 * list size. getView, getItem and getItemId wrap any position into the list with the same modulo
 * steps, so one past the last index maps back to the first.
 */
package de.syvelin.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.syvelin.shark.lib.Book;

import java.util.List;

public class BookAdapter extends BaseAdapter {
    Context c;
    List<Book> Booklist;

    public BookAdapter(Context c, List<Book> Booklist){
        this.c=c;
        this.Booklist=Booklist;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView = new ImageView(c);
        // wrap the position into the range of the list
        int pos=position%this.Booklist.size();
        // In Java, % keeps the sign of the dividend, so with 5 books -1 % 5 is -1 and becomes 4
        // here. With an empty list the modulo divides by zero and throws ArithmeticException.
        if(pos<0){
            pos=pos+this.Booklist.size();
        }
        imageView.setImageBitmap(this.Booklist.get(pos).getIcon());
        return imageView;
    }

    public int getCount() {
        return Booklist.size();
    }

    public Object getItem(int i) {
        int pos=i%this.Booklist.size();
        if(pos<0){
            pos=pos+this.Booklist.size();
        }
        // Returns the wrapped index, boxed as an Integer, not the Book itself. Position 7 with 5
        // books gives 2.
        return pos;
    }

    public long getItemId(int i) {
        int pos=i%this.Booklist.size();
        if(pos<0){
            pos=pos+this.Booklist.size();
        }
        // The item id is the same wrapped index, so positions 2, 7 and 12 all report id 2 when
        // there are 5 books.
        return pos;
    }
}
