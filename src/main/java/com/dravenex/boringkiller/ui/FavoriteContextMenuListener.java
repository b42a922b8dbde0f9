/*
 * Builds the long-press menu for FavoriteActivity's list by inflating listview_context_menu into
 * the supplied menu; the view and menu info are ignored, so every row gets the same items.
 */
package com.dravenex.boringkiller.ui;

import android.view.ContextMenu;
import android.view.View;

import com.dravenex.boringkiller.R;

class FavoriteContextMenuListener implements View.OnCreateContextMenuListener {

    final FavoriteActivity activity;

    FavoriteContextMenuListener(FavoriteActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        activity.getMenuInflater().inflate(R.menu.listview_context_menu, menu);
    }
}
