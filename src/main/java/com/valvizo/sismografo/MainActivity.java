/*
 * Runs the main screen: it checks for an accelerometer, starts LocalService and binds to it,
 * forwards user actions to the bound service and shows the events the service sends back. onCreate
 * wires the views and sets canStart. Without an accelerometer canStart is false, and onStart,
 * onResume, onStop, onRestart and the menu skip their service and view work. onStart binds;
 * mConnection stores the service in the static mService and registers ServiceEvent, whose
 * callbacks update the status text, log view and seek bar on the UI thread. Settings live in
 * PreferredSettings and are copied into the controls by UpdateUIfromPreferences after resume and
 * after sub-activities return.
 */
package com.valvizo.sismografo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import eu.valvizo.utility.MessageBox;

public class MainActivity extends Activity {
    private static final int  RESULT_SETTINGS = 1;
    public MainActivity mContext;
    /**
     * Static and null until onServiceConnected runs; click handlers, menu actions and
     * onActivityResult dereference it, so they depend on the binding having completed.
     */
    public static LocalService mService;   
    /**
     * Set on connect and cleared on disconnect or unbind; onOptionsItemSelected ignores every item
     * while it is false.
     */
    public static boolean mBound = false;
    /**
     * Raised by a gettingHistory event from the service and by onRestart.
     */
    static boolean getHistory=false;
    MyApplication context;
    
/*  ADVERTISEMENT*/
    InterstitialAd interstitial;
	AdRequest adRequest;
	AdView adView;

	/* APP PARAM*/
	float maxEpsilon;
	Intent notificationIntent;
	TextView statusText;
	/**
	 * Cleared in onCreate when no accelerometer is found; lifecycle and menu methods check it
	 * before touching views or the service, which were not set up in that case.
	 */
	boolean canStart=true;
	
	
	
	
	/**
	 * Pause state of the alarms, mirrored into mService.alarmEnabledServ and checked in
	 * onActivityResult before alarms are turned back on.
	 */
	boolean  isPaused = false; 
	AnimatedView graphView = null;
	android.widget.TextView logText=null; 
	ScrollView logScrollBar=null;
	
	android.widget.CheckBox chk_logEnabled=null;
	SeekBar seekBar=null;
	TextView sensitivityValue=null;
	Handler handler = new Handler();
	ImageView imageButton1 = null;  
	ImageView imageSound = null;  	
	int count = 0;
	
	
    /**
     * Loads the banner into R.id.adView, which becomes visible only once onAdLoaded fires, and
     * starts loading the interstitial that button_click_exit shows on exit.
     */
    void showAds(){
		adView = (AdView)this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		AdListener ad = new AdListener()
		{
			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				
				adView.setVisibility(View.VISIBLE);
			}
			
		};
		
		adView.setAdListener(ad);
		
		adView.loadAd(adRequest);
		
		 // Create the interstitial.
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        
	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	        
	    // Begin loading your interstitial.
	    interstitial.loadAd(adRequest);
		
	}
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

/*      Get Screen resolution*/
        DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);

    	// Preferences are loaded, stamped with the screen width and a cleared background flag, and
    	// saved again before anything else reads them.
    	PreferredSettings.Load();
    	PreferredSettings.screenResolution=metrics.widthPixels;
    	PreferredSettings.serviceRunningInBackground=false;
    	PreferredSettings.Save();
    	
        notificationIntent = new Intent(this, LocalService.class); 
        // The service is started before the sensor check, so it runs even when the activity then
        // refuses to start.
        startService( notificationIntent );
        
		if (!CheckConditions()){	
	    	Toast.makeText(this, getText(R.string.warning_desc), Toast.LENGTH_SHORT).show();
			MessageBox mb = new MessageBox(this, (String)getText(R.string.warning), (String)getText(R.string.warning_desc ));
			mb.ShowDestroy();
			canStart=false;
			
		}else {
        

	
	        context = (MyApplication)getApplication();
	        mContext=this;
	        
	    	graphView = (AnimatedView)this.findViewById(R.id.anim_view);  
	    	statusText =(TextView)this.findViewById(R.id.textView);
	    	logScrollBar=(ScrollView)this.findViewById(R.id.scrollMoon);
	    	
	    	logText=(android.widget.TextView)this.findViewById(R.id.log);
	    	sensitivityValue=(TextView)this.findViewById(R.id.sensitivityValue);
	    	
	    	chk_logEnabled=(CheckBox)this.findViewById(R.id.chk_logEnabled);

	    	imageButton1=(ImageView)this.findViewById(R.id.imageButton1);
	    	// The icon shows the action the next tap performs: while paused, a tap resumes and
	    	// shows the pause icon. Service alarms follow the inverse of isPaused.
	    	imageButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPaused)
					{
						imageButton1.setImageResource(R.drawable.pause);
					}
					else
					{
						imageButton1.setImageResource(R.drawable.play);
					}						
					isPaused=!isPaused;
					mService.alarmEnabledServ=!isPaused;
				}					
			});
	    	
	    	imageSound=(ImageView)this.findViewById(R.id.imageSound);
	    	imageSound.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stops a sounding alarm in the service; needs mService bound.
					mService.StopAlarm();
				}					
			});
	    	
	    	chk_logEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                  // The choice is saved at once, not on exit.
	                  PreferredSettings.logEnabled=isChecked;
	                  PreferredSettings.Save();
	                  // It warns when logging is turned on while alarms are off; the box stays
	                  // checked.
	                  if (isChecked && !PreferredSettings.alarmEnabled){
	                	  new AlertDialog.Builder(mContext)
	                      .setTitle(MainActivity.this.getText(R.string.warning))
	                      .setMessage(MainActivity.this.getText(R.string.warning_alarm))
	                      .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int whichButton)
	                           {
	                           }
	                           
	                       })
	                       .create()
	                       .show();
	                  }
	            }
	        });
	 	
	    	statusText.setTextColor(Color.rgb(255,134,134));
	    	logText.setTextColor(Color.rgb(134,134,255));
	    	
	    	
	    	statusText.setTextSize(13);
	    	statusText.setText(getText(R.string.status)+": "+getText(R.string.initializing)+"...");
	    	

	    	
	    	
	    	seekBar = (SeekBar) this.findViewById(R.id.SeekBarID);
	
	    	// Progress counts hundredths above 0.01, as in SetProgressThreshold. The bar stays
	    	// disabled until the service reports calibrated.
	    	seekBar.setProgress(Math.round((PreferredSettings.alarmThreshold2-0.01F)/0.01F));
	    	seekBar.setEnabled(false);
	    	
	    	sensitivityValue.setText(String.valueOf(PreferredSettings.alarmThreshold2));

	    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            	// The threshold reaches the service only when the drag ends; intermediate
	            	// moves just update the label.
	            	mService.SetProgressThreshold(seekBar.getProgress());
	            	MainActivity.this.sensitivityValue.setText(Float.toString((seekBar.getProgress()*(LocalService.thresholdStep*100)+1)/100));
	            }

	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }

	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {

	            	// With a thresholdStep of 0.01, progress 24 gives (24*1+1)/100 = 0.25, the
	            	// reverse of the progress that onCreate derives from alarmThreshold2.
	            	MainActivity.this.sensitivityValue.setText(Float.toString((progress*(LocalService.thresholdStep*100)+1)/100));

	            }
	        });    	
	    	
	    	/*Guide Check*/
	    	count = 0; 
	    	showAds();
	    	
	    	// The version check runs 5 seconds after creation, outside the creation path.
	    	handler.postDelayed(new Runnable() {
	    		
	    		@Override
	    		public void run() {
		            CheckVersion();
		            
	            }
	       }, 5000);   
	    	
	    	// On API level 16 and above the guide is marked disabled and the flow jumps to step 3,
	    	// the update dialog. Lower levels run step 0 unless the guide was disabled, in which
	    	// case tempStarted is set directly.
	    	if (android.os.Build.VERSION.SDK_INT>=16)
	    	{
	    		PreferredSettings.guideDisabled = true;
	    		StepGuide(3);
	    	}
	    	else
	    	if (!PreferredSettings.guideDisabled)StepGuide(0);
	    	else PreferredSettings.tempStarted=true;

     }	    	

    }
    /*Controllare la presenza di tutti i sensori necessari*/
    boolean CheckConditions(){
    	// Only the accelerometer is required; a device without one returns false.
    	boolean result=true;
    	SensorManager mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    	Sensor Accel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	      	if (Accel == null) {
	    		result=false;
	    	}
    	return result;
    }
    
    protected void onStart() {
	    super.onStart();
	    if (canStart){
		    // Bind to LocalService
		    Intent intent = new Intent(this, LocalService.class);	    
		    // BIND_AUTO_CREATE creates the service if needed; onStop unbinds, so each start and
		    // stop pair binds once.
		    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);	
	    }
	}
   
    //Handle the connection...
    private ServiceConnection mConnection = new ServiceConnection() {
        // Stores the binder's service in the static mService and registers ServiceEvent. It then
        // requests the status, shows a toast when the service reports no SD storage and switches
        // the service into background mode.
        public void onServiceConnected(ComponentName className, IBinder service) {
          
            LocalService.LocalBinder binder = (LocalService.LocalBinder) service;
            mService = binder.getService();
            mService.AddListener(ServiceEvent);    
            mService.destroyNotifyBar();
            mBound = true;
            mService.GetStatus();
            
            if (!mService.IsSDAvailable())Toast.makeText(getApplicationContext(), getText(R.string.SD_not_found), Toast.LENGTH_SHORT).show();
            Log.d("debug:","Connected");
            mService.showNotificationBar();
            mService.RunInBackground(true);
        }
        
        public void onServiceDisconnected(ComponentName arg0) {    	
        	// Android calls this only when the connection is lost unexpectedly; mService keeps its
        	// last value.
        	mBound = false;
        	Log.d("debug:","DisConnected");
        }
    };
    
	IServiceEventable ServiceEvent = new IServiceEventable() {
		public void OnEvent(final Object obj) {   
			
		     // All view updates are posted with runOnUiThread, so they run on the UI thread
		     // whatever thread OnEvent is called from.
		     runOnUiThread(new Runnable() {
		            public void run() {	
		            	       	
		            	try{
		            	ServiceArgs sa = (ServiceArgs)obj;
		            	switch (sa.type) {
		            		 case writeLog:{
		 		            	// Once the view holds more than 100 lines, it is emptied before
		 		            	// the next message is appended.
		 		            	if (logText.getLineCount()>100)logText.setText("");
		 		            	logText.append(sa.message);             	
		 		            	logScrollBar.fullScroll(ScrollView.FOCUS_DOWN);
		 		            	break;
		            		 }
		 		           case gettingHistory:{
		 		            	MainActivity.getHistory=true;
		 		            	break;
		 		            }
		 		           case calibrating:{
		 		            	statusText.setText(getText(R.string.status)+": "+getText(R.string.calibrating));
		 		            	logText.setText("");
		 		            	break;
		 		            }
		 		           case calibrated:{
		 		            	statusText.setText(getText(R.string.status)+": "+getText(R.string.calibrated)+" ["+sa.message+"]" );
		 		            	// The threshold bar becomes usable only after calibration, ending
		 		            	// the disabled state set in onCreate.
		 		            	seekBar.setEnabled(true);
		 		            	break;
		 		            }
		 		           case alarmRaised:{	 		            
		 		           	logText.append(sa.message);        
		 		           	logScrollBar.fullScroll(ScrollView.FOCUS_DOWN);
		  		            break;
		  		            }

		            	}
		            } catch (Exception e)
		            { 
		            	// Any failure, such as an obj that is not a ServiceArgs, is logged and the
		            	// event is dropped.
		            	Log.d("catch",e.getMessage());
		            	
		            }	 	   
		          }
		        });	   
		    }
		};	
	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Without canStart no menu is inflated, and returning false keeps the menu hidden.
    	boolean retval = false;
    	if (!canStart){
    		retval = false;
    	}else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu, menu);
            retval =true;
    	}
        return retval;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Items do nothing until the service is bound; the method returns true either way.
    	if (mBound){
	    	switch (item.getItemId()) {
	        case R.id.menu_settings:
	            Intent i = new Intent(this, Settings.class);
	            startActivityForResult(i, RESULT_SETTINGS);
	            break;
	            
	        case R.id.menu_calibra:
	        	mService.calibrate();
	        	
	        	break;
	        	
	        case R.id.menu_sound:
	        	// Alarms are silenced while the picker is open; onActivityResult turns them back
	        	// on unless the user paused them.
	        	mService.alarmEnabledServ=false;
	        	Uri uri = null;
	    		if(PreferredSettings.ringtoneUrl.length()>0)
	    			uri = Uri.parse(PreferredSettings.ringtoneUrl);
	    		final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
	    		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
	    		// Request code 5 is matched in onActivityResult to read the picked ringtone URI.
	    		startActivityForResult(intent, 5);
	    		
	    		break;
	    	case R.id.terremoti_around:
		        mService.alarmEnabledServ=false;
		        Intent quake = new Intent(this, EarthQuakeActivity.class);
		        // Request code 4 returns to an empty branch in onActivityResult; only the alarm
		        // re-enable at its top applies.
		        startActivityForResult(quake, 4);
		        break;
		        
	    	case R.id.menu_info:
		        ShowInfo();
		        break;
	    	}
    	}
	    return true;
	}
/*
 * 
 * onActivityResult
 */
    protected void onActivityResult(int requestCode,int resultCode, Intent data) {
    	// Every returning sub-activity turns alarms back on unless paused, undoing the disables
    	// made before launching them.
    	if (!this.isPaused)mService.alarmEnabledServ=true;
    	
    	/*Seleziona suoneria*/
    	if (resultCode == RESULT_OK && requestCode == 5) {
    	    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
    	    if (uri != null) {
    	    	mService.SetRingtone(uri);
    	    }
    	}else
    	
    	/*TERREMOTI VICINI*/
    	if (requestCode == 4 ){
    	}else
    	if (requestCode == 99 ){   		
    		
    	}else
    	{
	        // Settings (code 1) and info (code 3) land here; preferences are reloaded so changes
	        // from the settings screen show in the controls.
	        super.onActivityResult(requestCode, resultCode, data);
	        PreferredSettings.Load();
	        UpdateUIfromPreferences();
    	}
    }
    
    private void UpdateUIfromPreferences() {
    	// Same mapping as in onCreate: a threshold of 0.05 becomes progress 4.
    	seekBar.setProgress(Math.round((PreferredSettings.alarmThreshold2-0.01F)/0.01F));
    	sensitivityValue.setText(String.valueOf(PreferredSettings.alarmThreshold2));
    	chk_logEnabled.setChecked(PreferredSettings.logEnabled);
    } 
    
    
    protected void onRestart(){
        super.onRestart();       
        if (canStart){
        	Log.d("ASD","onRestart");
        	// Coming back from the stopped state marks that history should be fetched.
        	getHistory = true;
        }
    }
    
    @Override
    protected void onResume() {
    	Log.d("ASD","onResume");
        super.onResume();
        if (canStart){
	        PreferredSettings.Load();        
	        UpdateUIfromPreferences();
        }
	    
    }
    
    
    @Override
	protected void onStop () {
    	Log.d("ASD","onStop");
    	if (!canStart){
    		super.onStop();
    	}else {
    		// Unbinding here pairs with the bind in onStart.
    		disconnectService(); 		
    		super.onStop();  
    	}
    }
    
    private void disconnectService(){
		// mService is null if the service never connected; the Throwable catch absorbs that and
		// any failure inside the call.
		try{
			mService.destroyNotifyBar();
		}catch (Throwable e){			
		}
    	/* Unbind from the service */	
    	if (mBound){  	    	
			try{
				unbindService(mConnection);
			} catch ( Exception e) {	
			}
			// Cleared even if unbindService threw, so a later call will not try to unbind again.
			mBound=false; 
    	}
		
    }
    
    
  
    
    /**
     * Steps 0 to 2 only read strings. Step 3 shows the out-of-date dialog, whose "later" button
     * calls step 4. Any other step starts the accelerometer in the bound service and marks the
     * session as started.
     */
    protected void StepGuide( int step){
		switch (step){
		  case 0:
			  getResources().getString(R.string.step0_title);
			  getResources().getString(R.string.step0_desc);
			  break;
		  case 1:
			  getResources().getString(R.string.step1_title);
			  getResources().getString(R.string.step1_desc);
			  break;
		  case 2:
			  getResources().getString(R.string.step2_title);
			  getResources().getString(R.string.step2_desc);
			  break;
		  case 3:
			  String title = getResources().getString(R.string.warning);
			  String dsc = getResources().getString(R.string.out_of_date);
			  PreferredSettings.serviceRunningInBackground=false;
			  // "later" continues with the next step, which starts the accelerometer
			  ShowTimeoutDialog( title,  dsc, step + 1 );
				  
			  break;	  
		  default:
			  // Requires mService; reached from the dialog button, which stays disabled for the
			  // first 5 seconds.
			  mService.StartAccelerometer();
			  PreferredSettings.tempStarted=true;
			  break;
		}			
	}

    
	protected void onPause() {
		Log.d("ASD","onPause");
		super.onPause();
	}
    /*Disabilitare il pulsante indietro*/
    public void onBackPressed() {
    }
    
    
    /**
     * Dialog that cannot be dismissed by cancelling; its OK button continues the guide at
     * returnValue.
     */
    private void ShowDialog(String title, String text, int returnValue){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    .setTitle(title)
	    .setMessage(text)	        
	    .setCancelable(false)
	    .setPositiveButton(getResources().getString(R.string.ok), 
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	StepGuide(returnValue);
	            }
	        });
		builder.show();
	}
	
	/**
	 * "later" continues the guide; "install now" opens a store listing and then shuts the app
	 * down.
	 */
	private void ShowTimeoutDialog(String title, String text, final int returnValue){			
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    .setTitle(title)
	    .setMessage(text)	        
	    .setCancelable(false)
	    .setPositiveButton(getResources().getString(R.string.later), 
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	            	StepGuide(returnValue);
	            }
	        }
		).setNegativeButton(getResources().getString(R.string.install_now), 
			        new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton)
			            {
			            	final String appPackageName = "com.valvizo.sismografo_adv";
			            	try {
			                    // The market: scheme needs a store app; without one,
			                    // ActivityNotFoundException triggers the web address instead.
			                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			                } catch (android.content.ActivityNotFoundException anfe) {
			                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
			                }
			                
			            	// Unbinds, stops the service and finishes through the superclass,
			            	// because this activity's own onBackPressed is empty.
			            	disconnectService(); 						
							stopService(notificationIntent);	
							//desativate service
			            	MainActivity.super.onBackPressed();
			            }
			        }
		)
		;
		AlertDialog ad = builder.create();
		// The button exists only once the dialog is shown, hence the OnShowListener; it is enabled
		// again 5 seconds later.
		ad.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		        // keep the "later" button disabled for a few seconds
		        final Button button = ad.getButton(DialogInterface.BUTTON_POSITIVE);
		        button.setEnabled(false);
		        handler.postDelayed(new Runnable() {
		            public void run() {	
		                button.setEnabled(true);
		            }
		       }, 5000);   
		    }
		});
		ad.show();

	}
	



    
    
	public void button_click_exit(View view) {
		// Background mode is switched off while mService is still reachable, before unbinding and
		// stopping the service.
		mService.RunInBackground(false);  
		disconnectService(); 						
		stopService(notificationIntent);
		PreferredSettings.tempStarted = false;
		// Guarded because showAds, which creates the interstitial, runs only on the canStart path.
		if (interstitial!=null)interstitial.show();
		super.onBackPressed();
	}
	
	public void button_click_info(View view) {
		ShowInfo();			
	}
	
	private void ShowInfo()
	{
    	// Alarms stay off while the info screen is open; request code 3 returns through
    	// onActivityResult's default branch, which turns them back on and reloads preferences.
    	mService.alarmEnabledServ=false;
		Intent log = new Intent(this, LogActivity.class);
		log.putExtra("cause", "info");
		log.putExtra("title", getString(R.string.menu_info));
		log.putExtra("description", getString(R.string.copyright_info)+getString(R.string.copyright_info_detail));
		startActivityForResult(log, 3);
	}
	
    private void ShowVersion(String version){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this)
	    .setTitle(getResources().getString(R.string.Version)+version)
	    .setMessage(getResources().getString(R.string.verAvailable))	        
	    .setPositiveButton(getResources().getString(R.string.yes), 
	        new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton)
	            {
	               	// context is assigned only on onCreate's canStart path.
	               	if(context!=null) {
	            		
	    				String strLink = "market://details?id=";
	    				
	    				//find out whether Google Play is installed
	    				try {
	    					// Probing for the store package decides between the market: link and
	    					// the web link.
	    					getPackageManager().getPackageInfo("com.android.vending", 0);
	    				} catch (PackageManager.NameNotFoundException e) {
	    					e.printStackTrace();
	    					strLink="https://play.google.com/store/apps/details?id=";
	    				}
	    				 
	    					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(strLink+context.getPackageName()));
	    					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    					startActivity(i);
	    					// Set in memory only; this method does not call
	    					// PreferredSettings.Save.
	    					PreferredSettings.hasRatedAlready = true;
	    			}
	            }
	           }).setNegativeButton("No", null);
  	
    	builder.show();
    }
    
    public void CheckVersion(){        	
    	// Check whether a newer version is available
    		JsonCaller.IdataReceived dta = new JsonCaller.IdataReceived() {
    			// Parses the reply into Version and compares its vers field with the built-in
    			// 3.5.0 part by part, padding missing parts with 0. For "3.10" the second parts
    			// compare 10 against 5, so the update dialog appears; "3.5" equals 3.5.0 and shows
    			// nothing. A non-numeric part makes Integer.parseInt throw inside this callback.
    			public void DataReceived(Object sender, String data) {    
    			       Gson gson = new Gson(); 
    	   			   Version vers = gson.fromJson(data, Version.class);
    			       // Versions are compared part by part, so "4.0" and "3.5.1" beat "3.5.0".
    			       String[] nuova = vers.vers.split("\\."), attuale = "3.5.0".split("\\.");
    			       int diff = 0;
    			       for (int i = 0; diff == 0 && i < Math.max(nuova.length, attuale.length); i++)
    			    	   diff = Integer.compare(i < nuova.length ? Integer.parseInt(nuova[i]) : 0, i < attuale.length ? Integer.parseInt(attuale[i]) : 0);
    			       if (diff>0){    			    	   
       			    	   ShowVersion(vers.vers);
    			       }
    			      
    			       
    			}
    			// Connection errors are ignored, so no dialog appears.
    			public void ErrorConnection(Object sender, Throwable e) {
    			}
    		 };
    		    
    		JsonCaller jc = new JsonCaller(); 
    		jc.AddListener(dta);	      		
    		// The request sends this package's name as pkgName; the result is handled by the
    		// listener registered above.
    		jc.PostRequestAsyncSafe("http://versions.example/GooglePlayVers.asmx/GetVersion", "pkgName="+context.getPackageName());
    			 
    }
    
    
}
