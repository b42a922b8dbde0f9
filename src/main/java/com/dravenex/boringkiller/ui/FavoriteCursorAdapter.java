/*
 * Binds favorite rows from a Cursor into list items, copying the sharetext, contenturl, bpic and
 * contentid columns into an ItemViewHolder kept as each view's tag. A thumbnail found in
 * BitmapCache is shown at once. Otherwise an ImageLoadTask fetches it in the background and calls
 * back onLoaded, which refreshes the whole list so the rows bind again. Rows without an http bpic
 * URL show the app icon as a placeholder.
 */
package com.dravenex.boringkiller.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.contentprovider.UriContract;
import com.dravenex.boringkiller.image.BitmapCache;
import com.dravenex.boringkiller.image.BitmapCallback;
import com.dravenex.boringkiller.image.ImageLoadTask;

class FavoriteCursorAdapter extends CursorAdapter implements BitmapCallback, UriContract{
	private Context context;
	
	final FavoriteActivity activity;
	
	public FavoriteCursorAdapter(FavoriteActivity activity, Context ctx, Cursor cursor) {
		super(ctx, cursor);
		this.activity = activity;
		context = ctx;
		// Decoded once per adapter and reused for every row lacking a thumbnail; it is also handed
		// to each ImageLoadTask.
		placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
	}

	public Bitmap placeholderBitmap;
	   
    @Override
    public void onLoaded(Bitmap bitmap){		
    	
		// The loaded bitmap itself is not used here; notifyDataSetChanged makes the visible rows
		// rebind.
		this.notifyDataSetChanged();
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView always sets this tag, but a view without a holder is skipped rather than bound.
		ItemViewHolder viewHolder = (ItemViewHolder)view.getTag();
		if (viewHolder != null){
			String shareText = cursor.getString(cursor.getColumnIndex("sharetext"));
			
			viewHolder.shareTextView.setText(shareText);
			
			String contentUrl = cursor.getString(cursor.getColumnIndex("contenturl"));
			String bigPicUrl = cursor.getString(cursor.getColumnIndex("bpic"));
			viewHolder.bigPicUrl = bigPicUrl;
			viewHolder.contentUrl = contentUrl;
			
			String contentId = cursor.getString(cursor.getColumnIndex("contentid"));
			viewHolder.contentId = contentId;

			
        	if (! TextUtils.isEmpty(bigPicUrl) && bigPicUrl.contains("http://")){
        		Bitmap bm = BitmapCache.getCached(bigPicUrl);
        		
        		if (bm != null){
        			viewHolder.thumbView.setImageBitmap(bm);
        		}else{
        			ImageLoadTask task = new ImageLoadTask(viewHolder.thumbView, this,placeholderBitmap,new Rect(50,80,107,139));
        			try {
        				// Any exception from execute is swallowed, and the view keeps whatever
        				// bitmap it last showed.
        				task.execute(bigPicUrl);
        			}catch (Exception e){
        			}
        		}
        	}else{
        		viewHolder.thumbView.setImageBitmap(placeholderBitmap);
        	}
		}
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		try {
			view = inflater.inflate(R.layout.fav_listitem, parent, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The holder keeps the two child views so that bindView does not search for them on every
		// row.
		ItemViewHolder viewHolder = new ItemViewHolder(activity);
		viewHolder.thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
		viewHolder.shareTextView = (TextView) view.findViewById(R.id.tv_sharetext);
		view.setTag(viewHolder);
		return view;
	}	

}
