/*
 * Keeps the most recent pulse times as offsets from now. It flags a true alarm when the last two
 * gaps between pulses are about equal, and the flag stays set until Reset.
 */
package com.valvizo.sismografo;

import android.util.Log;

import java.util.LinkedList;

public class EventQueue {
LinkedList<Integer> coda=new LinkedList<Integer>();
int m_length=5;
int interval1=0;
int interval2=0;
private Object lockObj=new Object();
private long m_last=0;
public boolean isTrueAlarm=false;
public EventQueue(int maxLength)
{
	m_length=maxLength;
}
public long now;
public void Reset()
{
	
	synchronized(lockObj){
	coda.clear();
	}
	isTrueAlarm=false;
}
public void Add(long element)
{
	synchronized(lockObj){
int interval=(int)(element-now);

		coda.add(interval);
		Log.d("ok","Valore aggiunto "+interval);
		int actuallength=coda.size();
		// Once the size exceeds maxLength the oldest offset is removed, so the queue holds at most
		// maxLength entries.
		if(actuallength>m_length)
		{
			coda.remove();
			actuallength--;
		}
	if(actuallength>=3)
	{
		try
		{
			interval2=coda.get(actuallength-1)-coda.get(actuallength-2);
			interval1=coda.get(actuallength-2)-coda.get(actuallength-3);
			
			// Example: offsets 0, 100 and 210 give interval2 110, interval1 100 and a tolerance of
			// 27. 100 lies in (83, 137), so the alarm is true.
			int tolleranza=interval2>>2;//interval2/4
			
			// The last two intervals must be about the same for a true alarm
			if(interval1>interval2-tolleranza && interval1<interval2+tolleranza)
				isTrueAlarm=true;
			
			
			Log.d("Alarm result","Interval a2="+String.valueOf(interval2));
			Log.d("Alarm result","Interval a1="+String.valueOf(interval1));
			Log.d("Alarm result","Interval a2%="+String.valueOf(tolleranza));
		}
		catch(Exception ex)
		{
			
		}
	}
	}
	m_last=element;
}
	public long GetLastAdded()
	{
		return m_last;
	}
}
