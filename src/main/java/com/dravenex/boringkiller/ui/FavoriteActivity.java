/*
 * Lists saved favorites from the favorites content provider. Tapping a row opens it in
 * FavoriteItemActivity; a long press opens a context menu to delete it. The long press stores the
 * row's contentId in selectedContentId, and the delete menu choice passes that id to
 * deleteFavorite, which removes the row and swaps in a fresh cursor. Row data comes from the
 * ItemViewHolder tags on each row view.
 */
package com.dravenex.boringkiller.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravenex.boringkiller.R;
import com.dravenex.boringkiller.contentprovider.UriContract;

/**
 * 收藏
 */
public class FavoriteActivity extends BaseTabActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, UriContract {

	private ListView				listView;
	private FavoriteCursorAdapter	cursorAdapter;
	/**
	 * Set by onItemLongClick just before the context menu opens, and read when delete is chosen.
	 */
	private String					selectedContentId;

	/**
	 * 删除某条收藏
	 */
	private void deleteFavorite(String contentId) {
		// An empty or null id deletes nothing.
		if (!TextUtils.isEmpty(contentId)) {
			String where = "contentid = ?";

			getContentResolver().delete(FAVS_URI, where, new String[] { contentId });
			cursorAdapter.notifyDataSetChanged();
			// Queries again so the list drops the deleted row. changeCursor closes the old cursor,
			// so the activity manages the new one in its place.
			Cursor cursor = getContentResolver().query(FAVS_URI, null, null, null, null);
			stopManagingCursor(cursorAdapter.getCursor());
			startManagingCursor(cursor);
			cursorAdapter.changeCursor(cursor);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		listView = (ListView) findViewById(R.id.listView);

		listView.setEmptyView(findViewById(R.id.no_favs));

		// Unfiltered query for all favorites, in the provider's default order.
		Cursor cursor = getContentResolver().query(FAVS_URI, null, null, null, null);

		cursorAdapter = new FavoriteCursorAdapter(this, this, cursor);

		// The activity manages this cursor's lifecycle until deleteFavorite hands management to a
		// new cursor.
		startManagingCursor(cursor);

		listView.setAdapter(cursorAdapter);

		progressLayout.setVisibility(View.GONE);

		listView.setOnItemClickListener(this);

		listView.setOnCreateContextMenuListener(new FavoriteContextMenuListener(this));

		listView.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				super.onClick(v);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				deleteFavorite(selectedContentId);
				break;
		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 得到隐藏的url
		ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
		// Rows without a content URL do nothing; the big-picture URL is passed along for the
		// detail screen.
		if (viewHolder != null) {
			String contentUrl = viewHolder.contentUrl;
			String bigPicUrl = viewHolder.bigPicUrl;
			if (contentUrl != null && contentUrl.length() > 0) {
				Intent intent = new Intent(this, FavoriteItemActivity.class);
				intent.putExtra("contenturl", contentUrl);
				intent.putExtra("bpic", bigPicUrl);
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so the row is not also treated as a tap.
		selectedContentId = ((ItemViewHolder) view.getTag()).contentId;
		listView.showContextMenu();

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		setTitle(R.string.button_favs);
	}

}
