/*
 * An ArrayAdapter over an array of TerremotoInfo whose rows come from R.layout.row and show date,
 * location and magnitude. getView delegates to getOptimizedView. That method reuses recycled rows
 * and keeps their three TextViews in a ViewHolder stored as the row's tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.valvizo.sismografo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvizo.sismografo.Pojo.TerremotoInfo;

public class ArticoloAdapter extends ArrayAdapter<TerremotoInfo>{

	public ArticoloAdapter(Context context, int textViewResourceId,
			TerremotoInfo[] objects) { 
		super(context, textViewResourceId, objects);
	}
	
	//this overrides the parent
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		 
		//with optimization
		return getOptimizedView(position, convertView, parent);
	}
	
	
	public  class ViewHolder {

		public TextView dateTXT;
		public TextView locationTXT;
		public TextView magnitudoTXT;
		public String link;

		



	}
	public  View getOptimizedView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
	
		
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater)getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent means the row root's own layout parameters are not
			// applied.
			convertView = layoutInflater.inflate(R.layout.row, null);
			viewHolder = new ViewHolder();

			viewHolder.dateTXT = (TextView) convertView
					.findViewById(R.id.dataTextView); 
	 
			viewHolder.locationTXT = (TextView) convertView
					.findViewById(R.id.locationTextView); 
			viewHolder.magnitudoTXT = (TextView) convertView
					.findViewById(R.id.magnitudoTextView); 
			     

			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in its tag, so no lookups are repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		} 


		
		// Item data is rebound on every call, because a recycled row still shows the texts of its
		// previous item.
		TerremotoInfo articolo =   getItem(position);
		
		viewHolder.dateTXT.setText(articolo.getDate());
		viewHolder.locationTXT.setText(articolo.getLocation());
		viewHolder.magnitudoTXT.setText(articolo.getMagnitudo());
		
		return convertView;

	}



	 
}
