/*
 * Keeps a sliding window of the latest samples under a lock. Consumers can take the whole window
 * or only the samples not yet handed out. Both calls mark the shared Vector3D objects as read.
 */
package com.valvizo.sismografo;

import java.util.LinkedList;
import java.util.Queue;

public class Vector3DQueue {
	Queue<Vector3D> coda = new LinkedList<Vector3D>();
	int m_length = 5;
	private Object lockObj = new Object();
	private Vector3D m_last=null;
	
	Queue<Vector3D> notReadQueue=new LinkedList<Vector3D>();
	
	public Vector3DQueue(int length) {
		m_length = length;
	}
	
	public void Reset() {
		synchronized (lockObj) {
			coda.clear();
		}
	}

	public void Add(Vector3D element) {
		synchronized (lockObj) {
			coda.add(element);
			// With length 5, adding a sixth element removes the oldest, so the window never
			// exceeds m_length.
			if (coda.size() > m_length)
				coda.remove();
		}
		m_last = element;
	}
	
	public Vector3D GetLastAdded() {
		return m_last;
	}
	
	public Queue<Vector3D> GetAll() {
		synchronized (lockObj) {
			// The copy is shallow and holds the same objects that the loop marks read, so a later
			// GetNotRead skips them.
			Queue<Vector3D> copy=(Queue<Vector3D>) ((LinkedList<Vector3D>) coda).clone();
			for(Vector3D d:coda) {
				d.setRead(true);
			}
			return copy;
		}
	}
	
	public Queue<Vector3D> GetNotRead() {
		notReadQueue.clear();
		
		synchronized (lockObj) {
			for(Vector3D x:coda) {
				if(!x.isRead())
				{ 
					notReadQueue.add(x);
					x.setRead(true);
				}
			}
		}
		
		// A clone is returned so the next call's clear() does not empty the caller's queue.
		return (Queue<Vector3D>) ((LinkedList<Vector3D>) notReadQueue).clone();
	}
}
