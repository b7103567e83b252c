/*
 * Feeds the horizontal thumb list. Row 0 shows the placeholder bitmap and the later rows show
 * thumbIds in order, so there is one more row than there are ids. A view passed back by the list
 * is reused rather than inflated again, and items report no data and an id of 0.
 */
package com.garvonia;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.test.R;

/**
 * List adapter for displaying sketch thumbs.
 */
public class SketchAdapter extends BaseAdapter {

	private final int thumbIds[];
	private final LayoutInflater inflater;
	private final Bitmap placeholderBitmap;
	
	public SketchAdapter(final Context ctx, final int[] ids, boolean defaultImage, final Bitmap placeHolder) {
		thumbIds = ids;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		placeholderBitmap = placeHolder;
	}

	@Override
	public int getCount() {
		// One extra row for the placeholder, so 36 ids give 37 rows.
		return thumbIds.length + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// the first item shows the placeholder bitmap
		position = position - 1;
		
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.sketch_item, null);
		}	
		
		ImageView image = (ImageView) v.findViewById(R.id.sketch_item_img);
		
		// After the shift, row 0 becomes -1 and gets the placeholder. Row n shows thumbIds[n - 1].
		if (position==-1){
			image.setImageBitmap(placeholderBitmap);		
		}else{
			image.setImageResource(thumbIds[position]);
		}
		
		return v;
	}
}
