/*
 * Shows recent earthquakes near the device in a list. onCreate inflates the layout and starts
 * LongOperation, whose background step checkTerremotiSync builds a query from the last known
 * location, fetches the XML with JsonCaller and parses it through deserialize, which first strips
 * the root namespace with clearNamespace. The parsed events are left in the shared field array.
 * onPostExecute reads that field on the UI thread and shows an error message, a no-events message
 * or the list built by ShowList.
 */
package com.valvizo.sismografo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvizo.sismografo.Pojo.TerremotoInfo;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EarthQuakeActivity extends Activity {

	ListView m_listView;
	Context m_this;
	ArrayAdapter arrayAdapter;
	EditText m_EditText;
	List<String> lista;
	TextView m_helpView;
	/**
	 * Outcome of the background query: null means the request failed, an empty array means no
	 * events, and anything else is listed. It is written by checkTerremotiSync before
	 * onPostExecute reads it.
	 */
	TerremotoInfo[] array = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_filter);
		m_listView = (ListView) findViewById(R.id.keylistView1);
		m_this = this;
		m_helpView=(TextView) findViewById(R.id.textView1);
		
		// The request blocks, so it runs on an AsyncTask, and the list is filled later in
		// onPostExecute.
		new LongOperation().execute("");
	}
	// Replaces the namespaced root element with a plain one so that XPath queries work without prefixes
	public String clearNamespace(String str) {
	  // Only the first element carrying an xmlns attribute is rewritten, where f1 and f2 are the
	  // colon and the space after that element's '<'. Example: <q:quakeml xmlns:q="..."> becomes
	  // <quakeml>, and each </q:quakeml> becomes </quakeml>.
	  int startXMLN = str.indexOf(" xmlns");
	  if (startXMLN != -1) {
	    int last = str.indexOf(">", startXMLN);
	    int first = str.lastIndexOf("<", startXMLN);
	    int f1 = str.indexOf(":", first);
	    int f2 = str.indexOf(" ", first);
	    str.substring(first + 1, f1);
	    String namespace_plus_key = str.substring(first + 1, f2);
	    String key = str.substring(f1 + 1, f2);
	    String stringtobereplaced = str.substring(first, last + 1);
	    String headerString = "<" + key + ">";
	    str = str.replace(stringtobereplaced, headerString);
	    str = str.replace("</" + namespace_plus_key + ">", "</" + key + ">");
	  }
	  return str;
	}
	public List<TerremotoInfo> deserialize(String str)
	{
		// An empty body yields null rather than an empty list, and checkTerremotiSync turns that
		// null into an empty array.
		if(str.isEmpty())
			return null;
		str=clearNamespace(str);
	List<TerremotoInfo> result=new ArrayList<TerremotoInfo>();
	XPathFactory xpathFactory = XPathFactory.newInstance();
	XPath xPath =  xpathFactory.newXPath();
	InputSource source = new InputSource(new StringReader(str));
	// Times arrive in UTC with no zone marker and are shown in the device's default time zone.
	// parse reads only the leading text that matches the pattern, so any trailing fractional
	// seconds are ignored.
	DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); 
	DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	  try{
	// Each event element gives one entry, built from its description text, origin time and
	// magnitude value. Any exception, such as an unparsable time, ends the loop, and the events
	// parsed before it are still returned.
	NodeList events = (NodeList)xPath.evaluate("//event", source, XPathConstants.NODESET);
	for (int i = 0; i < events.getLength(); i++) {
	    TerremotoInfo TI=new TerremotoInfo();
	    Element event = (Element)events.item(i);
	    TI.setLocation(xPath.evaluate("description/text", event).trim());
	    Date date=utcFormat.parse(xPath.evaluate("origin/time/value", event));
	    TI.setDate(localFormat.format(date));
	    TI.setMagnitudo(xPath.evaluate("magnitude/mag/value", event).trim());
	    result.add(TI);
	    }
	}
	  catch(Throwable ex)
	  {
		  Log.d("",ex.getMessage());
	  }
	  
		return result;
	  }
	private void checkTerremoti()
	{
	
		JsonCaller.IdataReceived idr1=new JsonCaller.IdataReceived() {
			
			@Override
			public void DataReceived(Object sender, String arg) {
				List<TerremotoInfo> lista=deserialize(arg);
			
				 TerremotoInfo[] array=lista.toArray(new TerremotoInfo[lista.size()]);
				 ShowList(array);
				  
				
			}

			@Override
			public void ErrorConnection(Object sender, Throwable e) {
				
			}
		};
		JsonCaller jc=new JsonCaller();
		jc.AddListener(idr1);
		String url="http://webservices.rm.ingv.it/fdsnws/event/1/query?starttime=2016-08-31T00:00:00&endtime=2016-08-31T23:59:59&limit=5&orderby=time&minlat=39.0&maxlat=43.0&minlon=10.0&maxlon=14.0&minmag=2";
	jc.GetRequestAsync(url);
		
	}
	
	boolean isLocationKnown = false;
	private void checkTerremotiSync() throws Throwable
	{
		// These stay at zero when no provider has a last fix, and they are used only when
		// isLocationKnown is true.
		double lat=0.0;
		double lng=0.0;
	
		StringBuilder sb=new StringBuilder();
		 LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		    Location l = null;
		    List<String> providers = lm.getProviders(true);
		    /* Loop over the providers backwards and stop at the first known location */
		    for (int i=providers.size()-1; i>=0; i--) {
		            l = lm.getLastKnownLocation(providers.get(i));
		            if (l != null) break;
		    }
		
		if(l!=null)
		{
			// Any enabled provider's last fix counts, not only GPS.
			isLocationKnown=true;
			lat = l.getLatitude();
	      lng = l.getLongitude();
		}
		else
		{
			isLocationKnown=false;
		}
		
		JsonCaller jc=new JsonCaller();
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 

		Date ldate=new Date();
		// 48*60*60*1000 = 172,800,000 ms, two days back. Only the date part is sent, followed by
		// T00:00:00, so the window starts at midnight two calendar days ago, ends at 23:59:59
		// today and covers up to three days.
		Date inizio=new Date(ldate.getTime()-48*60*60*1000);
		
		Date date = new Date();
		System.out.println(dateFormat.format(date));

		sb.append("http://webservices.rm.ingv.it/fdsnws/event/1/query?starttime=");
		sb.append(dateFormat.format(inizio));
		sb.append("T00:00:00&endtime=");
		sb.append(dateFormat.format(ldate));
		sb.append("T23:59:59&limit=40&orderby=time");
		// With a fix, the box is the position ±2 degrees on each axis: latitude 41.9 gives 39.9 to
		// 43.9. Without a fix the query has no area limit and returns the 40 newest events
		// anywhere.
		if(isLocationKnown)
		{
			sb.append("&minlat=" +String.valueOf(lat-2));
			sb.append("&maxlat=" +String.valueOf(lat+2));
			sb.append("&minlon=" +String.valueOf(lng-2));
			sb.append("&maxlon=" +String.valueOf(lng+2));
		}
		
	try
	{
		// Any exception from the request leaves array null, which onPostExecute reports as the
		// service being unavailable. Parse errors are caught inside deserialize and do not reach
		// this catch.
		String xml=jc.GetRequest(sb.toString());
		List<TerremotoInfo> lista=deserialize(xml);
		
		if(lista!=null)
		{
		this.array=lista.toArray(new TerremotoInfo[lista.size()]);
		}
		else
			this.array=new TerremotoInfo[0];
	}
	catch(Exception ex)
	{
		this.array=null;
	}
	
	}
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		// Show the Up button in the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	public void help_click(View v)
	{
		m_helpView.setVisibility(View.VISIBLE);
	}
	
	
	public void button_click(View v)
	{
		if(m_EditText.getText().toString().trim().length()>0)
		{
			lista.add(m_EditText.getText().toString());
		m_EditText.setText("");
		((ArrayAdapter)m_listView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * A new adapter replaces the old one on each call, so the view holds only the given events.
	 */
	private void ShowList(TerremotoInfo [] events)
	{
		 final ArticoloAdapter adapter = new ArticoloAdapter(
				 m_this, R.layout.filter_row,
				 events);
		 m_listView.setAdapter(adapter);

	}
	private class LongOperation  extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... params) {
			try
			{
				// Runs off the UI thread. Its outcome is passed on through the array field, not
				// through the returned string.
				checkTerremotiSync();
			} catch (Throwable e) {
				return "";
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground has finished, so array already holds the
			// value it wrote.
			findViewById(R.id.waiting).setVisibility(View.GONE);
			if(array==null)
			{
			m_helpView.setText(getResources().getString(R.string.webservice_no_available));
			}
			else if(array.length>0)
			{
				
			
			 ShowList(array);
			}
			else
			{
				m_helpView.setText(getResources().getString(R.string.no_terremoti_around) );
			}
		}

		@Override
		protected void onPreExecute() {}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}
}
