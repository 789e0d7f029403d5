/*
 * Appends text lines to a file under the external storage root, keeping only messages whose level
 * fits the logger's current level. A constructor stores the level and path and, when file output
 * is wanted, SetPaths checks that storage is mounted, creates the folder and, unless appending,
 * empties the file. log filters by level, echoes to the Android log and hands the text to
 * writeToFile. writeFile skips the filter. writeToFile opens the file, writes one line under a
 * class-wide lock and closes it again; only WRITE_FILE lines go out without a date and level
 * prefix.
 */
package com.valvizo.sismografo;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

public class Logger {
	/**
	 * Static, so every Logger instance serializes its writes on the same lock, even when the
	 * instances target different files.
	 */
	private static Object lockObj = new Object();
	private logLevel m_CURRENT_LOG_LEVEL;
	private boolean m_writeLogsToFile = false;
	
	static PrintWriter writer = null;
	
	private String m_path =""; 
	private File filez;
	private boolean sdAvailable =false;
	
	public boolean getSDavailable(){return sdAvailable;}


	/**
	 * Value ranks detail: a message is kept when its value does not exceed the current level's.
	 * WRITE_FILE (5) as current level admits everything, while LOG_LEVEL_ERROR (1) admits only
	 * ERROR and OFF messages.
	 */
	enum logLevel {
		LOG_LEVEL_VERBOSE ("LOG_LEVEL_VERBOSE",4), 
		LOG_LEVEL_DEBUG ("LOG_LEVEL_DEBUG",3), 
		LOG_LEVEL_INFO ("LOG_LEVEL_INFO",2), 
		LOG_LEVEL_ERROR ("LOG_LEVEL_ERROR",1), 
		LOG_LEVEL_OFF ("LOG_LEVEL_OFF",0),
		WRITE_FILE("WRITE_FILE",5);
		
		logLevel(String _name, int _value){
			value=_value;
			name=_name;
		}
		private int value;
		private String name;
		public int getValue(){return value;}
		
		public String getName(){return name;}
    };

	public Logger(String path, logLevel livello, boolean writeLogsToFile, boolean append){	
		m_CURRENT_LOG_LEVEL= livello;
		m_path=path;
		m_writeLogsToFile=writeLogsToFile;	
	
		if (writeLogsToFile)SetPaths(append);

	}
	
	/**
	 * Uses WRITE_FILE as the current level, so writeFile output from this logger is written bare,
	 * with no date or level prefix.
	 */
	public Logger(String path, boolean append){	
		m_CURRENT_LOG_LEVEL= logLevel.WRITE_FILE;
		m_path=path;
		m_writeLogsToFile=true;
	
		SetPaths(append);
	}
	
	
	/**
	 * Example: "logs/run.txt" splits into folder "logs/" and file name "run.txt"; a path with no
	 * '/' leaves the folder empty, so the file sits in the storage root. When storage is not
	 * mounted, file output is switched off for this instance and sdAvailable stays false.
	 */
	private void SetPaths(boolean append){
		String folder_main = "";
		
		sdAvailable =  Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
	    if (!sdAvailable) {
	    	m_writeLogsToFile =false;
	    }
	    else
	    {
	    	int pos = m_path.lastIndexOf('/');
			if (pos!=-1){
				folder_main = m_path.substring(0,pos+1);
				m_path = m_path.substring(pos+1);
				if (folder_main.substring(0,1)!="/")folder_main = "/"+folder_main;	
			}
		    File sdCard = Environment.getExternalStorageDirectory();
		    File dir = new File (sdCard.getAbsolutePath() + folder_main);
		    dir.mkdirs();		    	
		    filez = new File(dir, m_path);
		    
		    // Without append the old file is deleted and recreated empty; any error here is
		    // swallowed.
		    if (!append){
			    try {
					filez.delete();
			    	filez.createNewFile();
				} catch (Exception e) {
				}
		    }
	    }
	    
	}

	
	

	public void log(String message, logLevel livello){  
		if (m_writeLogsToFile==false) return;
		
	    // With current level INFO (2), a DEBUG (3) message is dropped and an ERROR (1) message
	    // passes.
	    if(livello.getValue() > m_CURRENT_LOG_LEVEL.getValue())return; 
	    
	    // The Android log tag is the current level's name, not the message's level.
	    Log.v(m_CURRENT_LOG_LEVEL.getName(), message);
	    if (m_writeLogsToFile) writeToFile(message,livello);

	}
	
	public void writeFile(String message){
  		writeToFile(message,m_CURRENT_LOG_LEVEL);
	}
	
	private void writeToFile(String message, logLevel livello)
    {
		if (!m_writeLogsToFile) return;
		
       try
        {
    	   synchronized(lockObj) {
        	          	   
    	   // The file is reopened in append mode and closed on every call, so no handle stays open
    	   // between writes; the static writer is replaced each time.
    	   writer = new PrintWriter(new BufferedWriter(new FileWriter(filez,true), 8192));
    	    
			if (livello!=logLevel.WRITE_FILE){
				writer.println( new Date().toString()  +" ["+livello.getName()+"] "+message);
			}
			else{
				writer.println( message );
			}
				
			
			writer.flush();
			writer.close();
    	   }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	
}
