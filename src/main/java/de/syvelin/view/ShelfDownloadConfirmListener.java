/*
 * Handles the download button of the prompt built by ShelfItemClickListener. It starts installing
 * the tapped shelf row and records the comic's ID as installing, so a repeat tap on that row shows
 * the installing notice instead of the prompt.
 */
package de.syvelin.view;

import android.content.DialogInterface;

import de.syvelin.shark.lib.ComicItem;

class ShelfDownloadConfirmListener implements DialogInterface.OnClickListener {
    final ShelfItemClickListener outer;
    private final ComicItem ci;
    private final int position;

    ShelfDownloadConfirmListener(ShelfItemClickListener itemClickListener, int i, ComicItem comicItem) {
        this.outer = itemClickListener;
        this.position = i;
        this.ci = comicItem;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.outer.fragment.installEntry(this.position);
        this.outer.fragment.installingProducts.add(Integer.valueOf(this.ci.ID));
    }
}
