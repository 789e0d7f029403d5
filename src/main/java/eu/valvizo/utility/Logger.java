/*
 * Sends messages to logcat and appends them to a file under the external storage root, filtered by
 * a level threshold. SetPaths runs from the constructors when file output is wanted; it resolves
 * the file and starts the throttle clock. Both log and writeFile lead to writeToFile, which opens
 * and closes the file for each line. The static writer and lock are shared by every instance.
 */
package eu.valvizo.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Logger {
	enum logLevel {
		LOG_LEVEL_VERBOSE("LOG_LEVEL_VERBOSE",4),
		LOG_LEVEL_DEBUG("LOG_LEVEL_DEBUG",3),
		LOG_LEVEL_INFO("LOG_LEVEL_INFO",2),
		LOG_LEVEL_ERROR("LOG_LEVEL_ERROR",1),
		LOG_LEVEL_OFF("LOG_LEVEL_OFF",0),
		
		/**
		 * As the current level, WRITE_FILE lets log pass only messages given at WRITE_FILE, and
		 * writeToFile prints those raw, with no timestamp or level.
		 */
		WRITE_FILE("WRITE_FILE",-1);
		private int value;
		private String name;
		
		logLevel(String name,int value) {
			this.value = value;
			this.name = name;
		}
		
		public int getValue() {return value; }
		public String getName() { return name; }
	}
	private static Object lockObj = new Object();
	
	private logLevel m_CURRENT_LOG_LEVEL;
	private String m_path;
	private boolean m_writeLogsToFile;
	
	private long lastWriteMs;
	
	public Logger(String path,logLevel livello,boolean writeLogsToFile, boolean append) {
		m_CURRENT_LOG_LEVEL=livello;
		m_path=path;
		m_writeLogsToFile=writeLogsToFile;
		if(writeLogsToFile) SetPaths(append);
	}
	
	public Logger(String path,boolean append) {
		m_CURRENT_LOG_LEVEL=logLevel.WRITE_FILE;
		m_path=path;
		m_writeLogsToFile=true;
		SetPaths(append);
	}
	
	
	private boolean sdAvailable = false;
	
	public boolean getSDavailable()
	{
		return sdAvailable;
	}
		
	private void SetPaths(boolean append) {
		lastWriteMs=new Date().getTime();
		sdAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (!sdAvailable) {
			m_writeLogsToFile=false;
		} else {
			String dir;
			String file;
			int pos = m_path.lastIndexOf('/');
			if(pos!=-1) {
				// For "logs/run.txt" this gives dir "/logs/" and file "run.txt". A path with no
				// slash puts the file in the storage root.
				dir=m_path.substring(0,pos+1);
				file=m_path.substring(pos+1);
				if(!dir.startsWith("/")) dir="/"+dir;
			}else {
				dir="";
				file=m_path;
			}
			
			File sdCard = Environment.getExternalStorageDirectory(); 
			File dira = new File (sdCard.getAbsolutePath() + dir);			
			dira.mkdirs();
			filez = new File(dira, file);
			// Without append, any existing file is deleted and recreated empty, and failures are
			// swallowed.
			if(!append) {
				try{
					filez.delete();
					filez.createNewFile();
				}catch(Exception exx) {}
			}
		}
	}
	
	public void log(String s,logLevel livello) {
		// Nothing is logged, not even to logcat, unless file output is on. The logcat tag is the
		// logger's level name, not the message's.
		if(m_writeLogsToFile && livello.getValue()<=m_CURRENT_LOG_LEVEL.getValue()) {		
			Log.v(m_CURRENT_LOG_LEVEL.getName(),s);
			if(m_writeLogsToFile) writeToFile(s,livello);
		}
	}
	
	public void writeFile(String s) {
							
		// Skips the level filter but not the 5-second throttle.
		writeToFile(s,m_CURRENT_LOG_LEVEL);
	}
	
	static PrintWriter writer=null;
	private File filez;
	
	// Writes at most once every 5 seconds; messages arriving in between are dropped
	private void writeToFile(String s,logLevel livello) {		
		long now = new Date().getTime();
		// Seconds are truncated, so a 4999 ms gap counts as 4 and the message is dropped. The
		// clock starts in SetPaths.
		if(TimeUnit.MILLISECONDS.toSeconds(now-lastWriteMs)>=5)
		{
			lastWriteMs=now;
			
			if(m_writeLogsToFile) {
				try {
					synchronized (lockObj) {
						writer = new PrintWriter(
								new BufferedWriter(
										new FileWriter(filez, true),
										8192));
						if(livello!=logLevel.WRITE_FILE) {						
							writer.println(new Date().toString() + " [" + livello.getName() + "] " + s);
						} else {												
							writer.println(s);
						}
							
						writer.flush();
						writer.close();
					}
					
				} catch(Exception exx) {exx.printStackTrace();}
			}	
		}
	}
}
