package Utilss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row holding one view per adapter item. A tap on an item's view goes
 * to the item click listener with that item's position; no AdapterView is handed on as parent.
 */
public class HorizontalListView extends HorizontalScrollView {

	private LinearLayout row;
	private AdapterView.OnItemClickListener listener;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(final ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(position, null, row);
			item.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					listener.onItemClick(null, v, position,
							adapter.getItemId(position));
				}
			});
			row.addView(item);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}
}
