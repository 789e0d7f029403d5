/*
 * Watches the accelerometer from a bound service that can also run in the foreground. It
 * calibrates against a measured peak, then rings an alarm and tells registered listeners when
 * samples cross the saved threshold. onSensorChanged first runs a calibration phase driven by
 * count and maxEpsilon, then feeds each sample to m_vector3DQueue, which clients read through
 * getLast, GetAll and GetNotRead, and to writeLog, which applies the optional pulse filter built
 * on EventQueue. Sensor callbacks and calibrate share count, maxEpsilon and the queue under
 * lockObj. Settings live in the static PreferredSettings, which onCreate loads before Initialize
 * reads them.
 */
package com.valvizo.sismografo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class LocalService extends Service implements SensorEventListener {
	eu.valvizo.utility.Logger fileLog;


	public class LocalBinder extends Binder {
		LocalService getService() {
			// Return this instance of LocalService so clients can call public methods
			return LocalService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public IBinder onBind(Intent intent) {
		// Outside background mode the sensor starts only on binding, and only once the guide is
		// disabled. In background mode onCreate has already started it, so the client just
		// receives the stored calibration value.
		if(PreferredSettings.serviceRunningInBackground==false)
		{
			if(PreferredSettings.guideDisabled==true)
				StartAccelerometer();
		}
		else
		{
			ServiceArgs sa=new ServiceArgs(ServiceArgs.Type.calibrated);
			sa.message=Float.toString(maxEpsilon);
			NotifyEvent(sa);
		}

		return mBinder;
	}
	private SharedPreferences prefs;
	private Ringtone ringtone;
	private SensorManager sm = null;
	private NotificationManager mNM = null;
	private int NOTIFICATION = R.string.app_name;

	private int count = 0;

	private float maxEpsilon = 0.00f;

	/**
	 * Guards count, maxEpsilon and the sample queue between sensor callbacks and calibrate. It is
	 * created in Initialize, before any sensor listener is registered.
	 */
	private Object lockObj = null;

	private Vector3DQueue m_vector3DQueue;
	BroadcastReceiver mReceiver;
	float max_value;
	// Sceglie se avvertire sulla barra delle notifiche che e' stato rilevato un
	// terremoto.
	public static  boolean alarmEnabledServ = true;

	private ArrayList<IServiceEventable> m_listeners = new ArrayList<IServiceEventable>();


	
	public void AddListener(IServiceEventable se) {
		m_listeners.add(se);
	}
	// Scatena l'evento alle activity
	private void NotifyEvent(Object obj) {
		for (IServiceEventable listener : m_listeners) {

			listener.OnEvent(obj);
		}
	}

	

	private void Initialize() {
		if(PreferredSettings.serviceRunningInBackground)
			fileLog = new eu.valvizo.utility.Logger("valvizo/sismografo/log.txt", true);
		else
			fileLog = new eu.valvizo.utility.Logger("valvizo/sismografo/log.txt", false);
		
		//Viene mostrato nelle notifiche del telefono per informare che l'applicazione gira in background
		mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		lockObj = new Object();

		ringtone = InitializeAlarm();
		
		m_vector3DQueue=new Vector3DQueue(PreferredSettings.screenResolution);
		

		
		//Alarm initialized
		m_eventQueue=new EventQueue(25);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		startForeground(101, new Notification());
		return Service.START_STICKY;
	}
	
	@Override
	public void onCreate() {
		handler=new Handler();

		//Carica le impostazioni
		PreferredSettings.Load();


		//#######INIZIALIZZAZIONE VARIABILI#######
		Initialize();

		// Initialize must come first, because StartAccelerometer uses the sensor manager set
		// there.
		if(PreferredSettings.serviceRunningInBackground)
			StartAccelerometer();
	}
	
	private Ringtone InitializeAlarm()
	{
		
		Uri alert;
		// A saved ringtone URI is used first. Otherwise the default ringtone, notification sound
		// and alarm sound are tried in that order.
		if(PreferredSettings.ringtoneUrl.length()!=0)
			alert=Uri.parse(PreferredSettings.ringtoneUrl);
		else
		{
		
			alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

					if (alert == null) {
						
						alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

						if (alert == null) {
							alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
						}

				   }
		}

					
		return RingtoneManager.getRingtone(getApplicationContext(),alert );
	}
	private int getNotificationIcon() {
		if (Build.VERSION.SDK_INT >= 21) {
			return R.drawable.ic_launcherbn;
		}
		return R.drawable.ic_launcher;
	}
	public Notification showNotificationBar() {
		CharSequence text = getText(R.string.bar_description);

		Intent notifyIntent = new Intent(this, MainActivity.class);
		
		notifyIntent.setAction("android.intent.action.MAIN");
		notifyIntent.addCategory("android.intent.category.LAUNCHER");
		
		// Click sulla barra del servizio
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);
		
		
		
		Notification.Builder builder = new Notification.Builder(this).setContentIntent(contentIntent)
		        .setSmallIcon(getNotificationIcon())
		        .setContentText(text)
		        .setContentTitle(getText(R.string.app_name));
				
		
		
		Notification notification = builder.build();
		// Marks the entry as ongoing. It is posted under id NOTIFICATION, the same id
		// destroyNotifyBar cancels.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		// Send the notification.
		
		mNM.notify(NOTIFICATION, notification);
		
		return notification;
	}

	



	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	public void StartAccelerometer()
	{
		  Sensor Accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

	        // With no accelerometer no listener is registered, so calibration never starts and no
	        // alarm can fire.
	        if (Accel != null) {
	        	
	            sm.registerListener(this, Accel,
	                    SensorManager.SENSOR_DELAY_GAME);
	            
	           
	        } 
	}
	public static float thresholdStep=0.01f;
	
	public void SetProgressThreshold(int value)
	{
		// Maps the slider step to a threshold: value 0 gives 0.01 and value 10 gives 0.11.
		PreferredSettings.alarmThreshold2=thresholdStep*value+0.01f;
				
		
		PreferredSettings.Save();

		Log.d("alarmThreshold2", Float.toString(PreferredSettings.alarmThreshold2));
	}

	EventQueue m_eventQueue;

	public void onSensorChanged(SensorEvent event) 
	{
		Sensor sensor = event.sensor;
		// Samples are dropped while alarmEnabledServ is false, so count does not advance and
		// calibration pauses.
		if(alarmEnabledServ==false)
			return;
		synchronized (lockObj) {
			
		if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			Vector3D v3 = new Vector3D(event.values[0], event.values[1],
					event.values[2]);
			// Calibration steps: samples 0 to 49 are discarded as warm-up, samples 50 to 199 track
			// the largest v3.Value(), and the sample at 200 checks the peak. From 201 on, every
			// sample is stored and tested.
			if(count < 50){
				//notify to gui that started calibrating
				
				if(count==1)
				 NotifyEvent(new ServiceArgs(ServiceArgs.Type.calibrating));
				count++;
			}else if(count < 200) {
				if (maxEpsilon < v3.Value()){
					maxEpsilon = v3.Value();
				}
				
				count++;
			} else if (count == 200) {
				count++;
				
				// A peak outside the open range 7 to 11 restarts calibration from zero after a 200
				// ms pause. The pause runs on the sensor callback thread while lockObj is held.
				if(maxEpsilon<=7 || maxEpsilon>=11)
				{
					maxEpsilon=0.0f;
					count=0;
					Vector3D.SetEpsilon(maxEpsilon);
					SystemClock.sleep(200);
				}
				else
				{
				
				
				Vector3D.SetEpsilon(maxEpsilon);
				// Rendo attiva la elaborazione
				
				ServiceArgs sa=new ServiceArgs(ServiceArgs.Type.calibrated);
				sa.message=Float.toString(maxEpsilon);
				NotifyEvent(sa);
				
				PreferredSettings.calibrationValue=maxEpsilon;
				PreferredSettings.Save();
				}

				
			} else {
				// Each sample is stored for clients first, then tested against the alarm
				// threshold.
				m_vector3DQueue.Add(v3);
				writeLog(v3);
			}
		}
		}
	}

	public void calibrate()
	{
		// Holding lockObj keeps this restart from interleaving with a sample being processed.
		// Clearing the queue drops samples taken under the old calibration.
		synchronized (lockObj) {
		 NotifyEvent(new ServiceArgs(ServiceArgs.Type.calibrating));
		maxEpsilon = 0.0f;
		Vector3D.SetEpsilon(maxEpsilon);
			count = 0;
			m_vector3DQueue.Reset();
		}
	}
	public void GetStatus()		{
		// Listeners hear nothing until calibration has passed, which is when count is above 200.
		if(count>200)
		{
			ServiceArgs sa=new ServiceArgs(ServiceArgs.Type.calibrated);
			sa.message=Float.toString(maxEpsilon);
			NotifyEvent(sa);
		}

	}
	public void StopAlarm() {

		// The ringtone is obtained again if none is held.
		if (ringtone==null)
		{
			ringtone=InitializeAlarm();
		}
		if (ringtone!=null && ringtone.isPlaying()) {
			try
			{
			ringtone.stop();
			} catch (Exception e) {
				Log.d("ERR","Errore mediaplayer");
			}
		}

	}

	

	private void PlayAlarm() {
		if (ringtone==null)
		{
			ringtone=InitializeAlarm();
		}
				// Plays only when the ringtone is not already playing, so pulses during an alarm
				// do not restart it. A Timer stops the sound after 5000 ms.
				if (ringtone!=null && ringtone.isPlaying()==false) {
					try
					{
						
					ringtone.play();
					} catch (Exception e) {
						Log.d("ERR","Errore mediaplayer");
					}
					Timer t = new Timer();
					// Stop the ringtone after five seconds
					t.schedule(new TimerTask() {

						@Override
						public void run() {
							try
							{
								if (ringtone!=null)
							ringtone.stop();
								
								t.cancel();
							} catch (Throwable ex) {
								
							}
						}

					}, 5000); 
				}

	}

	private String GetString(float value) {
		// Rounds to three decimals: 0.12345 gives round(123.45) = 123, which becomes 0.123.
		return  ""	+ Math.round(value * 1000) / 1000f;
	}

	private String GetLine(float value) {
		return "[" + GetDate() + "] \t" + Math.round(value * 1000) / 1000f
				+ "\n";
	}

	private void resetAlarm() {
		Log.d("ok", "Reset allarme");
		goingToAlarmCnt = 0;
		goingToAlarm = false;
		m_eventQueue.Reset();
	}

	private void suonaAllarme(String message) {
		Log.d("ALARM", "RAISED");
		PlayAlarm();

		ServiceArgs arg = new ServiceArgs(ServiceArgs.Type.writeLog);
		arg.message=message;
		NotifyEvent(arg);
		if (PreferredSettings.logEnabled)
			fileLog.writeFile(message);

		// Resetting after each alarm clears the pulse history, so a further alarm needs a new run
		// of pulses.
		resetAlarm();
	}

	int ignoringSamples = 10;
	boolean goingToAlarm = false;
	byte goingToAlarmCnt = 0;
	Vector3D alarmPoint = null;
	Handler handler;

	private void writeLog(Vector3D value3D) {
		

		float value = value3D.Value();

		Log.d("ok", "value=" + String.valueOf(value));
		// In alarm mode each sample advances the counter, whether or not it is above the
		// threshold. The first pulse is not counted, because the flag is still false when it
		// reaches this check.
		if (goingToAlarm == true) {
			// Conta event per 25*20ms=500ms di possibilita di ritrovarsi con
			// altri eventi senza discontinuita'
			goingToAlarmCnt++;
		}
		// After 26 more samples without a confirmed alarm, alarm mode is dropped. The sample that
		// reaches 26 is not tested against the threshold.
		if (goingToAlarmCnt == 26) {
			

			Log.d("ok", "goingToAlarmCnt==26,SetEpsilon="
					+ String.valueOf(alarmPoint.Module()));
			// Ripulisce da eventuali transienti
			
			resetAlarm();
		}

		// Occhio epsilon>zero
		else if (value > PreferredSettings.alarmThreshold2) {
			
			
			// With the filter off, any single sample over the threshold rings at once. With it on,
			// a run of evenly spaced pulses must first set isTrueAlarm.
			if(PreferredSettings.signalFilterEnabled==true)
			{
				if (goingToAlarm == false) {
					Log.d("ok", "Inizio modalita allarme, alarmPoint=" + value3D);
					alarmPoint = value3D;
					goingToAlarm = true;
					// Setting now to the first pulse's time gives that pulse offset 0, so later
					// pulses are stored as milliseconds since it.
					m_eventQueue.now=SystemClock.elapsedRealtime();
					m_eventQueue.Add(SystemClock.elapsedRealtime());
				} else {
					// Verifico correlazione e stabilita' tra impulsi
					m_eventQueue.Add(SystemClock.elapsedRealtime());

					// The alarm line reports the first pulse's value, not the current one.
					if (m_eventQueue.isTrueAlarm) {
						suonaAllarme(GetLine(alarmPoint.Value()));
					}


				}
			}
			else
				suonaAllarme(GetLine(value));
			
		}

	}

	//Returns Last
	public Vector3D getLast()
	{
		return m_vector3DQueue.GetLastAdded();
	}
	
	public Queue<Vector3D> GetAll()
	{
	return	m_vector3DQueue.GetAll();
	}
	public Queue<Vector3D> GetNotRead()
	{
	return	m_vector3DQueue.GetNotRead();
	}
	private String GetDate() {
		Date myDate = new Date();
		return timeStampFormat.format(myDate);
	}

	SimpleDateFormat timeStampFormat = new SimpleDateFormat("HH:mm:ss");
	public boolean IsSDAvailable() {
		return fileLog.getSDavailable();

	}

	public void SetRingtone(Uri url) {
		if (ringtone!=null && ringtone.isPlaying()) {
        	ringtone.stop();
        }
		
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), url);
		PreferredSettings.ringtoneUrl = url.toString();
		PreferredSettings.Save();

	}
	
	PowerManager pm;
	private static PowerManager.WakeLock wakeLock;
	
	public void RunInBackground(boolean val) {
		PreferredSettings.serviceRunningInBackground=val;
		PreferredSettings.Save();
		
		setWakeup(val);	
	}
	
	public void setWakeup(boolean enable){
		
	      // Keep the held lock so that it can be released later
	      if(wakeLock==null)
	      wakeLock= ((PowerManager) getBaseContext().getSystemService(Context.POWER_SERVICE))
	     .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "aqs_wake_lock");
	     
	        // The static lock is created once and shared. acquire is skipped when the lock is
	        // already held, and the exception thrown by releasing a lock that is not held is
	        // swallowed.
	        if(enable){
	            try{if(!wakeLock.isHeld())wakeLock.acquire();}catch(Exception e){}
	        }else{
	            try{wakeLock.release();}catch(Exception e){}
	        }
	    }
	
	public void destroyNotifyBar()
	{
		mNM.cancel(NOTIFICATION);
	}
	@Override
	public void onDestroy() {
		// stopForeground(true) also removes the foreground notification.
		sm.unregisterListener(this);
		stopForeground(true);
	    stopSelf();
	}

}
