/*
 * An EditText that sets its own height to 60 pixels when it gains focus and to 10 pixels when it
 * loses it. Both constructors install the listener.
 */
package x19.xlive.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class XEditText extends EditText {
	public XEditText (Context context) {
			this(context,null);
	}
	
	public XEditText (Context context,AttributeSet attrs){ 
		super(context,attrs);
		// The one-argument constructor delegates here with null attributes, so the listener is
		// attached whichever constructor is used.
		this.setOnFocusChangeListener(focusListener);
	}
	
	// Поле растягивается при получении фокуса и сжимается при его потере
	public OnFocusChangeListener focusListener = new OnFocusChangeListener(){ 
		
		public void onFocusChange(View v, boolean hasFocus){ 
	     
	     if(hasFocus){ 
	    	 XEditText.this.setHeight(60);
	     }else{ 
	    	 XEditText.this.setHeight(10);
	     }
		 
	   }
	};
}
