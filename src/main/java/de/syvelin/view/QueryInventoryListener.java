/*
 * Receives the result of an IabHelper inventory query for the shelf detail fragment; it only logs
 * completion, returns when the helper is null or the query failed, and reads nothing from the
 * inventory.
 */
package de.syvelin.view;

import android.util.Log;

import de.syvelin.billing.version3.IabHelper;
import de.syvelin.billing.version3.IabResult;
import de.syvelin.billing.version3.Inventory;

class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener
{
    final FragmentShelfSupport.BookShelfDetailFragment fragment;

    QueryInventoryListener(FragmentShelfSupport.BookShelfDetailFragment placeholderFragment)
    {
        fragment = placeholderFragment;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory)
    {
        Log.d("Detail", "Query inventory finished.");
        if (FragmentShelfSupport.mHelper == null) return;
        // Is it a failure?
        if (result.isFailure())
        {
            return;
        }
    }
}
