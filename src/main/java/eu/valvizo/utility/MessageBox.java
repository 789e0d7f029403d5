/*
 * Wraps an AlertDialog with a title, a message and one OK button. Show only closes the dialog on
 * OK, while ShowDestroy also finishes the activity.
 */
package eu.valvizo.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Each instance shows its dialog with the context given to its own constructor.
 */
public class MessageBox {

	String title = "";
    String description = "";
    Context context; 
    
    public MessageBox(Context context,String title,String description)
    {
        this.title = title;
        this.description = description;
        this.context = context;
    }
    

    public void Show() {
		
		 AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);

		 miaAlert.setTitle(title);
		 miaAlert.setMessage(description);	
		 // The dialog is non-cancelable, so back presses and outside taps do not dismiss it, and
		 // OK is the only way out.
		 miaAlert.setCancelable(false);

		 miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.cancel();
		    	 
		     }
		 });
		 
		 AlertDialog alert = miaAlert.create();
		 // show returns at once; the caller does not wait for OK.
		 alert.show();	
    }
    
    // Shows the message and closes the calling activity when dismissed
    public void ShowDestroy() {
		
		 AlertDialog.Builder miaAlert = new AlertDialog.Builder(context);

		 miaAlert.setTitle(title);
		 miaAlert.setMessage(description);	
		 miaAlert.setCancelable(false);

		 miaAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		     // The listener casts context to Activity, so a non-Activity context throws
		     // ClassCastException when OK is pressed.
		     public void onClick(DialogInterface dialog, int which) {
		    	 dialog.cancel();
		    	 ((Activity) context).finish();
		     }
		 });
		 
		 AlertDialog alert = miaAlert.create();
		 alert.show();	
   }
    
    
}
