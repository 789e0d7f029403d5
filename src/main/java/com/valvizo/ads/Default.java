/*
 * A FrameLayout that fetches one ad banner from a server and shows it in itself. Each constructor
 * reads the last network location into gpsCoords and posts the language, that position and the app
 * name to the ads_server URL. The JSON reply is turned into a Banner with Gson, and any type other
 * than NONE goes to enableBanner. enableBanner inflates a layout into this view on the UI thread,
 * fills in the text, colours and image, and sets a click that opens the banner link and posts the
 * same fields to ads_server_feedback.
 */
package com.valvizo.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvizo.pojo.Banner;
import com.valvizo.sismografo.JsonCaller;

import java.io.StringReader;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Default extends FrameLayout{

	TextView m_descriptionView;
	TextView m_titleView;
	ImageView m_ImageView;
	Context m_context;
	boolean first;
	Handler handler;
	Paint p = new Paint();
	/**
	 * Static, so getGPS2 on any instance overwrites them with its latest fix.
	 */
	public static double GPS_lat, GPS_long;
	/**
	 * Stays "none" when no network location is known; the click feedback sends the value read at
	 * construction.
	 */
	String gpsCoords = "none";
	LayoutInflater inflater;
	/**
	 * Starts false and stays false unless a received banner asks to hide Google ads.
	 */
	public boolean hideADS=false;
	/**
	 * This instance, which enableBanner inflates into and configures.
	 */
	Default me=null; //serve per modificare la view dall'esterno
	private void initViewPost() {
		
	    initView(m_context);

	}
	
	
	
	/**
	 * Each of the three constructors starts exactly one ad request, so every inflated or created
	 * instance contacts the server.
	 */
	public Default(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		m_context = context;
		me = this;
		initViewPost();

	}

	public Default(Context context, AttributeSet attrs) {

		super(context, attrs);
		m_context = context;
		me = this;
		initViewPost();

	}

	public Default(Context context) {

		super(context);
		m_context = context;
		me = this;
		initViewPost();
		

	}
	
	/**
	 * All view changes are posted with runOnUiThread, so m_context must be an Activity; otherwise
	 * the cast throws before anything is posted.
	 */
	private void enableBanner(final Context context, final Banner ads) {

		((Activity) m_context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 try {
					 LayoutInflater inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// An empty layout string picks a bundled layout by type; any other type
					// inflates nothing, the lookups below return null, and the outer catch runs.
					if (ads.getLayout().equals("")) {
						if (ads.getMyType() == Banner.BannerType.VALVIZO_TXT) {
							inflater.inflate(R.layout.activity_main_ban, me);
						} else if (ads.getMyType() == Banner.BannerType.GOOGLE) {
							inflater.inflate(R.layout.admob_ban, me);
						}
					} else {
						try {
							//crea XML parser
							XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
							// Namespace awareness lets the inflater resolve android: attributes in
							// the received XML.
							factory.setNamespaceAware(true);
							XmlPullParser xpp = factory.newPullParser();
							
							//prende stringa con XML e lo passa
							xpp.setInput(new StringReader(ads.getLayout()));
							//inflate XML layout
							inflater.inflate(xpp, me);
						} catch (Exception e) {
							// Android inflates only compiled layouts: a layout sent as text falls
							// back to the bundled one of its type.
							inflater.inflate(ads.getMyType() == Banner.BannerType.GOOGLE ? R.layout.admob_ban : R.layout.activity_main_ban, me);
						}
					}

					// These ids must exist in whichever layout was inflated, or the setText calls
					// throw and the banner is hidden.
					m_ImageView = (ImageView) findViewById(R.id.imageView1);
					m_titleView = (TextView) findViewById(R.id.title);
					m_descriptionView = (TextView) findViewById(R.id.description);

					m_titleView.setText(ads.getTitle());
					m_descriptionView.setText(ads.getDescription());
					// Color.parseColor throws IllegalArgumentException for a string it can't read,
					// which also lands in the outer catch after the texts are already set.
					findViewById(R.id.linearLayout).setBackgroundColor(Color.parseColor(ads.getColorBackground()));
					m_titleView.setTextColor(Color.parseColor(ads.getColorTitle()));
					m_descriptionView.setTextColor(Color.parseColor(ads.getColorDescription()));
					// The image loads asynchronously, so the banner can become visible before its
					// picture arrives.
					new DownloadImageTask(m_ImageView).execute(ads.getImage_url());
					// Only ever set to true here.
					if (ads.getHideGoogleAds())
						me.hideADS = true;
					OnClickListener ocl = new OnClickListener() {
						@Override
						public void onClick(View v) { 
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ads.getLink()));
							m_context.startActivity(browserIntent);
							//feedback sponsor
							JsonCaller jc = new JsonCaller();
						    jc.PostRequestAsync( 
						    		context.getText(R.string.ads_server_feedback).toString(),
						    		"lang=" + Locale.getDefault().getLanguage() +
										"&position=" + gpsCoords+
										"&appName="+Uri.encode(getApplicationName(m_context))
						    		);
						    

						}
					};
					me.setOnClickListener(ocl);
					// The view is made visible only after every step above has succeeded.
					me.setVisibility(VISIBLE);

				 } catch (Exception e) {
					 // Inner try, because linearLayout is absent if nothing was inflated.
					 try {
						findViewById(R.id.linearLayout).setVisibility(GONE);
					} catch (Exception e1) {
					}
				}

	             
	            

			}

		});
		

	}

	/**
	 * ErrorConnection is empty, so a failed request leaves the view without a banner and nothing
	 * is retried.
	 */
	private void initView(final Context context) {
		


	
		
		   JsonCaller.IdataReceived idr = new JsonCaller.IdataReceived() {	
               
				@Override
				public void DataReceived(Object sender, String arg) {
					Gson gson = new Gson();
				    Banner banner=  gson.fromJson(arg, Banner.class);
				    // Gson yields null for an empty reply, and a null or NONE banner leaves the
				    // view untouched.
				    if (banner == null || banner.getMyType() == Banner.BannerType.NONE)
				    	return;
					enableBanner(context, banner);
					
				}


				@Override
				public void ErrorConnection(Object sender, Throwable e) {
					
				}

		   };
			// Read before the request so the body carries it, e.g. "position=45.07_7.68" or
			// "position=none".
			gpsCoords = getGPS2(context);

		    JsonCaller jc = new JsonCaller();
		    jc.AddListener(idr);
		    try {
		    // Only appName is URI-encoded; the language code and the lat_long position are sent as
		    // they are.
		    jc.PostRequestAsync(
		    		context.getText(R.string.ads_server).toString(),
		    		"lang=" + Locale.getDefault().getLanguage() +
						"&position=" + gpsCoords+
						"&appName="+Uri.encode(getApplicationName(m_context))
						);
		    
		    	
		    } catch (Exception e1) {
			}
			
		
	}
	
	/**
	 * Uses the label's resource id, so the label must be a string resource; getApplicationName2
	 * uses loadLabel, which also handles a literal label.
	 */
	public static String getApplicationName(Context context) {
	    int stringId = context.getApplicationInfo().labelRes;
	    return context.getString(stringId);
	}
	
	public static String getApplicationName2(Context context) {
	    return (String) context.getApplicationInfo().loadLabel(context.getPackageManager());
	}

	/**
	 * Uses only the network provider's cached fix and requests no new one.
	 */
	public String getGPS2(Context context) {
		String res = "none";		
		String locationProvider = LocationManager.NETWORK_PROVIDER;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location lastKnownLocation = locationManager.getLastKnownLocation(locationProvider);
		if (lastKnownLocation != null) {
			GPS_lat = lastKnownLocation.getLatitude();
			GPS_long = lastKnownLocation.getLongitude();

			// A latitude of 45.07 and a longitude of 7.68 give "45.07_7.68".
			res = GPS_lat + "_" + GPS_long;

		}

		return res;
	}
	/**
	 * Checks enabled providers from last to first and returns "" rather than "none" when none has
	 * a fix.
	 */
	public static String getGPS(Context context) {
		String result = "";
					
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		
		/* Loop over the providers backwards and stop at the first known location */
		Location l = null;
		
		for (int i=providers.size()-1; i>=0; i--) {
		        l = lm.getLastKnownLocation(providers.get(i));
		        if (l != null) break;
		}
		if (l != null)
			result = l.getLatitude() + "_" + l.getLongitude();
		
		
		
		return result; 

	}
}
