package com.valvizo.sismografo;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches rectangle pairs keyed by type name plus size, so "src5" and "dest5" share one entry each.
 */
public class RectManager {
	Map<String,Rect> lista=new HashMap<String, Rect>();
	int _width;
	int _height;
	
	enum type {
		src,
		dest
	}
	
	public RectManager(int width,int height) {
		_width=width;
		_height=height;
	}
	
	// Builds and caches both the source and destination rects for a shift of "size" pixels
	public Rect Get(type rectType, int size) {
		String chiave = rectType.toString()+size;
		if(!lista.containsKey(chiave)) {
			// Both rects have the same width. With width 100 and size 5, src spans 5..99 and dest
			// spans 0..94.
			Rect rectSrc = new Rect(size,0,_width-1,_height-1);
			Rect rectDst = new Rect(0,0,_width-(size+1),_height-1);
			
			lista.put(type.src.toString() + size,rectSrc);
			lista.put(type.dest.toString() + size,rectDst);
		}
		
		return lista.get(chiave);
	}
}
