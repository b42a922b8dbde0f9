/*
 * Per-row state for the favorites list: the thumbnail and text views found once in newView, plus
 * the URLs and id that bindView copies from the cursor.
 */
package com.dravenex.boringkiller.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	final FavoriteActivity activity;
	
	public ItemViewHolder(FavoriteActivity activity){
		this.activity = activity;
	}

	ImageView thumbView;
    TextView shareTextView;
    
    String contentUrl;
    String bigPicUrl;
    String contentId;

}
