/*
 * Holds a three-axis reading and its magnitude, plus a read flag that queue consumers set once the
 * sample has been handed out.
 */
package com.valvizo.sismografo;

public class Vector3D {

	/**
	 * Static, so SetEpsilon changes the threshold for every instance at once.
	 */
	private static float m_e=0.0f;
	
	private float m_x;
	private float m_y;
	private float m_z;
	
	private boolean read = false;
	
	public Vector3D() {
		m_x=0.0f;
		m_y=0.0f;
		m_z=0.0f;
	}
	
	public Vector3D(float x,float y,float z) {
		m_x=x;
		m_y=y;
		m_z=z;
	}
	
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public float X() {
		return m_x;
	}
	
	public float Y() {
		return m_y;
	}
	
	public float Z() {
		return m_z;
	}
	
	/**
	 * Euclidean length: (3,4,0) gives 5.
	 */
	public float Module() {
		return (float)Math.pow((Math.pow(m_x,2)+Math.pow(m_y,2)+Math.pow(m_z,2)),0.5);
	}
	
	// Module above the epsilon threshold, or zero when below it
	public float Value() {
		float m=Module();
		// With epsilon 0.2, a module of 0.5 gives 0.3 and a module of 0.1 gives 0.
		return m>m_e?Math.abs(m-m_e):0.0f;
	}
	
	public void SetX(float value) {
		m_x=value;
		
	}
	
	public void SetY(float value) {
		m_y=value;
	}
	
	public void SetZ(float value) {
		m_z=value;
	}
	
	public static void SetEpsilon(float value) {
		m_e=value;
	}
	
	public Vector3D Clone() {
		// The copy starts with read set to false, whatever this instance's flag is.
		return new Vector3D(X(),Y(),Z());
	}
}
