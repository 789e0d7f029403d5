/*
 * A scrolling seismograph trace drawn in an ImageView. On its first draw it creates a stored
 * bitmap and a working bitmap of the view's size. After that each draw either replays the full
 * history from MainActivity.mService or, while bound, appends the unread samples at the right edge
 * over a shifted copy of the stored image. point2draw turns every sample into the height of a
 * damped oscillation. The finally block reposts the Runnable r after FRAME_RATE ms, and r
 * invalidates the view, so onDraw keeps scheduling itself.
 */
package com.valvizo.sismografo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.Queue;

public class AnimatedView extends ImageView  {

    /**
     * A delay in milliseconds, not a rate: 20 ms allows at most 50 redraws per second.
     */
    private final int FRAME_RATE = 20;
    /**
     * The baseline, a quarter of the height (>>2): a 400 px view draws its zero line at y=100.
     */
    private int m_y = 0;
    private boolean m_initialized = false;
    private Paint m_paint;
	
	/**
	 * setLayerType exists from API 11, so older versions are left as they are; if the hardware
	 * layer throws, software is used.
	 */
	public static void SetHardwareAccelerated(View view, boolean enabled) {
		if (Build.VERSION.SDK_INT >= 11) {
			if (enabled) {
				try {
					// 2 = LAYER_TYPE_HARDWARE
					view.setLayerType(2, null);
				} catch (Exception e) {
					// 1 = LAYER_TYPE_SOFTWARE
					view.setLayerType(1, null);
				}
			} else {
				view.setLayerType(1, null);
			}
		}
	}


    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_paint = new Paint();
        m_paint.setColor(Color.GREEN);
        // Field initializers run before the constructor body, so pntThreshold already exists here.
        pntThreshold.setColor(Color.RED);
		SetHardwareAccelerated(this, true);
    }

	Queue<Vector3D> m_v3 = null;
	/**
	 * The current peak amplitude from which the oscillation decays.
	 */
	float penna=0f;
	RectManager rectManager;
	@Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        
        // Sizing waits for the first draw because getWidth and getHeight are still 0 in the
        // constructor.
        if (!m_initialized) {
            m_y = getHeight() >> 2;

            bmStored = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
			// Source starts at x=1 and destination at x=0 with equal widths, so copying shifts the
			// image one pixel left; with width 300 columns 1..298 land on 0..297.
			bmSrc = new Rect(1, 0, bmStored.getWidth() - 1, bmStored.getHeight() - 1);
			bmDest = new Rect(0, 0, bmStored.getWidth() - 2, bmStored.getHeight() - 1);
            bmTemp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
            canvasTemp = new Canvas(bmTemp);
            canvasStored = new Canvas(bmStored);

            pnt.setDither(false);
            m_initialized = true;
            
            canvasTemp.drawColor(Color.BLACK);
            canvasTemp.drawBitmap(bmStored, bmSrc, bmDest, pnt);
           
           rectManager =  new RectManager(getWidth(), getHeight());
           
        }

        try {
        	// Returning here still runs finally, so the loop keeps polling until the service
        	// exists.
        	if (MainActivity.mService == null) {
        		return;
        	}
        	//visualizza history
        	if (MainActivity.getHistory) {

	    		canvasStored.drawColor(Color.BLACK);
	    		int length = MainActivity.mService.GetAll().size();
	    		// The list is cloned so polling it consumes the copy, not the service's list;
	    		// length is read before the clone.
	    		LinkedList<Vector3D> history = (LinkedList<Vector3D>)((LinkedList<Vector3D>) MainActivity.mService.GetAll()).clone(); 
	    		
				try {

					// An empty history makes poll return null, and the exception is caught,
					// leaving the stored image black.
					smorzato_previous = history.poll().Value();

					for (int i = 0; i < length-3; i++) {
						
						Vector3D x1 = history.poll(); 
						
						if (x1 == null)
							break;
							
						
						float v3Z = x1.Value();

						point2draw(v3Z);

						// One pixel per sample from x=0; samples beyond the bitmap width fall
						// outside it.
						canvasStored.drawLine(i, m_y + smorzato_previous, i + 1, m_y + smorzato, m_paint);

						smorzato_previous = smorzato;

						//incrementa
						t++;

					}

				} catch (Exception e) {
				}
				
			
				
					canvasTemp.drawBitmap(bmStored, bmSrc, bmDest, pnt);
					// Cleared so the history is replayed once per request.
					MainActivity.getHistory = false;
				

	    	} 
        	
        	//visualizza nuovi dati ricevuti
        	if (MainActivity.mBound) {
        		m_v3 = MainActivity.mService.GetNotRead();    	

        		if (m_v3 != null && m_v3.size() > 0) {
        				
					//allunga o allarga l'analisi
        			int msize = m_v3.size();
					//new rectangles
					bmSrc = rectManager.Get(RectManager.type.src, msize);
					bmDest = rectManager.Get(RectManager.type.dest, msize);

					canvasTemp.drawColor(Color.BLACK);
					canvasTemp.drawBitmap(bmStored, bmSrc, bmDest, pnt);
				
					for (Vector3D v3 : m_v3) {

						float v3Z = v3.Value();
						
						point2draw(v3Z);
					
						//stampa da sinistra a destra
						canvasTemp.drawLine(getWidth()-(msize+1), m_y + smorzato_previous, getWidth()-(msize) , m_y + smorzato, m_paint);

						smorzato_previous = smorzato; 
						
						t++;						
						//decrementa
						msize--;
					
					}
					
					// Copied back before the overlay lines, so the zero and threshold lines are
					// not shifted along with the trace on the next frame.
					canvasStored.drawBitmap(bmTemp, 0, 0, pnt);	
					
					canvasTemp.drawLine(0, m_y, getWidth(), m_y, m_paint); //linea 0

					// Threshold lines use the same A scale as the trace: a threshold of 0.5 sits
					// 55 px above and below the baseline.
					canvasTemp.drawLine(0, m_y + A*PreferredSettings.alarmThreshold2, getWidth(), m_y + A*PreferredSettings.alarmThreshold2, pntThreshold);
					canvasTemp.drawLine(0, m_y - A*PreferredSettings.alarmThreshold2, getWidth(), m_y - A*PreferredSettings.alarmThreshold2, pntThreshold); //threshold
					
			
					c.drawBitmap(bmTemp, 0, 0, pnt); //disegna canvas
				
        		} else {
        			// Bound with no new samples, the last frame is shown again unchanged.
        			c.drawBitmap(bmTemp, 0, 0, pnt);
        		}
        	}

        } catch (Exception e) {

        } finally {
            // schedule the next redraw
            h.postDelayed(r, FRAME_RATE);
        }
       
    }
    
    /**
     * Starts a new decay when a sample beats the peak or the current height, by resetting t; the
     * callers increment t once per sample. At t=0 the result is penna*A, e.g. 0.5*110 = 55 px, and
     * e^(-0.3t) shrinks it to about 5% by t=10. Only positive values are clamped, at m_y.
     */
    private float point2draw(float v3Z) {
		if(v3Z > penna || v3Z > Math.abs(smorzato))
		{ 
			// new peak: restart the damped oscillation
			penna = v3Z; 
			t = 0;
		}

		smorzato = (float) ((penna  * Math.exp(- ws * t))*(A * Math.cos(w*t)+B * Math.sin(w*t)));
		
		if (smorzato > m_y )
			smorzato = m_y;
		return smorzato;
	}
    
    float smorzato_previous = 0f;
    
    /**
     * ws is the decay and w the angular frequency, both per sample; A and B weight the cosine and
     * sine.
     */
    float ws = 0.3f, t = 0, w = 0.8f;
	float A = 110f, B = 40f;
	Bitmap bmStored = null;
	Bitmap bmTemp = null;

	//CREA CANVAS TEMPORANEO (dove andiamo a disegnare)
	Canvas canvasTemp = null;
	Canvas canvasStored = null;
	float smorzato;

	TextView log = null;
	ScrollView scrollView=null;
	eu.valvizo.utility.Logger fileLog;
  
	Rect bmSrc = null;
	Rect bmDest = null;
	
	Paint pnt = new Paint();
	

	Paint pntThreshold = new Paint();

	private  Runnable r = new Runnable() {
       
		
		public void run() {
            invalidate(); // Causes onDraw to be called
        }
    };
    
    /**
     * Handler() binds to the looper of the thread that builds the view.
     */
    private Handler h = new Handler();
}
