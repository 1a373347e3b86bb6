/*
 * Feeds a list view with one row per customer transaction, showing product title, price, purchase
 * date and platform. Rows are inflated once and then recycled, with a ViewHolder kept in the view
 * tag. Each title is found by matching the transaction's ProductID against the product catalog
 * held by the session singleton.
 */
package de.syvelin.shark.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.syvelin.inapppurchase.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CListAdapter extends BaseAdapter {
    List<CustomerTransactions> m_customerTransactions;
    Context m_context;
    SessionSingleton application;
 
    public CListAdapter(Context context,
            List<CustomerTransactions> customerTransactions) {
        this.m_customerTransactions = customerTransactions;
        this.m_context = context;
        // The singleton is fetched once here, but getView reads its catalog afresh for every row.
        application = SessionSingleton.getApplication(m_context);
    }
 
    @Override
    public int getCount() {
        return m_customerTransactions.size();
    }
 
    @Override
    public Object getItem(int position) {
        // Returns the position as a boxed Integer, not the transaction at that position.
        return position;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
 
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false for attachToRoot applies the parent's layout params without adding the
            // row, because the list view adds it itself.
            convertView = inflater.inflate(R.layout.listitem, parent, false);
 
            holder = new ViewHolder();
 
            holder.title = (TextView) convertView.findViewById(R.id.tv_listtext);
            holder.price = (TextView) convertView.findViewById(R.id.tv_pricevalue);
            holder.date = (TextView) convertView.findViewById(R.id.tv_purchasedate);
            holder.platform = (TextView) convertView.findViewById(R.id.tv_bought);
                       
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
 
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
 
        // A recycled row still shows its previous title, so the title is cleared first. If no
        // product matches, it stays empty. The loop does not break, so if several products share
        // an ID, the last match wins.
        holder.title.setText("");
        for (ComicItem ci : application.getProductCatalogItem().getProductList()){
        	if(ci.ID == m_customerTransactions.get(position).ProductID)
        		holder.title.setText(ci.Title);
        }
        
        // An exact zero price shows the localized free text. Any other price is concatenated with
        // a suffix, so 4.99 shows as "4.99 EUR".
        if(m_customerTransactions.get(position).EURPrice == 0.00) {
        	holder.price.setText(m_context.getString(R.string.free));
        } else {
        	holder.price.setText(m_customerTransactions.get(position).EURPrice+" EUR");
        }
        // The stored value is in seconds, so it is multiplied by 1000 to get milliseconds. The
        // long cast makes the multiplication happen in long arithmetic.
        Date date = new Date(m_customerTransactions.get(position).Date*(long)1000);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        // Formatting in UTC keeps the shown day independent of the device's time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        holder.date.setText(sdf.format(date));
        holder.platform.setText(m_customerTransactions.get(position).Platform);
        return convertView;
    }
}
