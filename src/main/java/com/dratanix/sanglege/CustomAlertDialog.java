/*
 * Dialog with its own layout that shows a title, a message, an optional list of views and up to
 * two buttons, each set after construction through the setters below. Back presses and outside
 * taps do not close it, so it closes only through its buttons or a dismiss call.
 */
package com.dratanix.sanglege;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog {

	/**
	 * requestWindowFeature has to run before setContentView, which the platform enforces; the font
	 * is applied to the whole content tree once the layout is in place.
	 */
	protected CustomAlertDialog(Context context) {
		super(context, R.style.AlertDialogCustom);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_alert_view);
		Utils.setMisoFont(findViewById(android.R.id.content));
		setCancelable(false);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The window title is blanked so the text appears only in the layout's own title view.
		super.setTitle("");
		((TextView)findViewById(R.id.title)).setText(title);
	}

	public void setMessage(CharSequence txt) {
		((TextView)findViewById(R.id.message)).setText(txt);		
	}
	
	@Override
	public void setTitle(int title) {
		((TextView)findViewById(R.id.title)).setText(getContext().getResources().getString(title));
	}

	public void setMessage(int txt) {
		((TextView)findViewById(R.id.message)).setText(getContext().getResources().getString(txt));		
	}

	/**
	 * The list container becomes visible on the first added view, and each later view is appended
	 * below the earlier ones.
	 */
	public void addToList(View v) {
		findViewById(R.id.listcontainer).setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.list)).addView(v);
	}
	
	/**
	 * Each button dismisses the dialog first and then calls the listener with a null dialog and 0,
	 * so listeners must not rely on those arguments.
	 */
	public void setPositiveButton(int txt, final DialogInterface.OnClickListener onClickListener) {
		TextView btn = (TextView)findViewById(R.id.yes);
		btn.setVisibility(View.VISIBLE);
		btn.setText(txt);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClickListener.onClick(null, 0);
			}
		});
	}
	

	public void setNegativeButton(int txt, final DialogInterface.OnClickListener onClickListener) {
		TextView btn = (TextView)findViewById(R.id.no);
		btn.setVisibility(View.VISIBLE);
		btn.setText(txt);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onClickListener.onClick(null, 0);
			}
		});
	}
	
}
