/*
 * Shows a native text-input overlay on top of the game's frame layout and reports the result to
 * native code. show builds the overlay on the UI thread: it fills in the title, subtitle, initial
 * text, placeholder and length limit, then wires the Done and Cancel buttons. The Back key reaches
 * the same cancel path through handleKeyDown. The static mLayout is the shared state: it is
 * non-null while an overlay is shown, and each close path destroys the edit field, removes the
 * view, clears mLayout and gives focus back to the GL surface. init must run first, or show does
 * nothing.
 */
package com.norvolio.games.casino;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtavik.utils.ClearEditText;
import com.gamblinggames.casino.saga.poker.R;

import org.cocos2dx.lua.AppActivity;

@SuppressLint("InflateParams")
public class EditTextInputManager {
	private static final String EDIT_INPUT_TAG = "EditViewInput";

	private static AppActivity mActivity = null;
	
	/**
	 * The overlay now shown, or null when there is none. handleKeyDown and handleInputCancel check
	 * it to decide whether there is anything to close.
	 */
	private static View mLayout = null;

	public static void init(AppActivity activity) {
			Log.i(EDIT_INPUT_TAG, "init EditTextInput");
		
		mActivity = activity;
	}
	
    public static final void show(final String title, 
    							final String subtitle,
    							final String content, 
    							final String placeholder, 
    							final int limitlength) {
    	try {
            if (mActivity != null) {
                // Building the views happens on the UI thread, so show can be called from another
                // thread. The outer try covers only posting the runnable, and the inner try covers
                // building the overlay.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            
                            LayoutInflater inflater = (LayoutInflater) mActivity.getApplicationContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
                            // Inflated with no parent. It is attached to the frame layout only
                            // after its fields are filled.
                            mLayout= inflater.inflate(R.layout.activity_main, null);
                            
                            TextView mTitle = (TextView)mLayout.findViewById(R.id.title);
                            mTitle.setText(title);
                            
                            TextView mSubTitle = (TextView)mLayout.findViewById(R.id.subtitle);
                            mSubTitle.setText(subtitle);
                            
                            final ClearEditText inputEditText = (ClearEditText)mLayout.findViewById(R.id.input);
                            //edit text limit length
                            inputEditText.setLimitLength(limitlength);
                            inputEditText.setContent(content);
                            inputEditText.setPlaceHolder(placeholder);
                            mActivity.getFrameLayout().addView(mLayout);

                            Button doneButton = (Button)mLayout.findViewById(R.id.done);
                            doneButton.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    String text = inputEditText.getContent();
                                    // When the text fails checkSpecialCharactersOK, the overlay
                                    // stays open and nothing is reported, so the user can edit the
                                    // text and press Done again.
                                    if(inputEditText.checkSpecialCharactersOK(text)){
                                        // The text is captured as a String and posted to the GL
                                        // thread, so destroying the edit field right after this
                                        // does not change what is delivered.
                                        inputFinished(text);
                                        
                                        inputEditText.destroy();
                                        mActivity.getFrameLayout().removeView(mLayout);
                                        mLayout = null;   
                                        // Focus goes back to the game view once the overlay is
                                        // removed.
                                        mActivity.getGLSurfaceView().requestFocus();
                                    }
                                    
                                }
                            
                            });
                            
                            Button cancelButton = (Button)mLayout.findViewById(R.id.cancel);
                            cancelButton.setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    handleInputCancel();
                                }

                            });

                        }
                        catch(Exception e)
                        {
                            Log.e(EDIT_INPUT_TAG, "runOnUiThread::show() Exception = "+e.getMessage());
                        }
                           
                    }});
            }
        }
        catch (Exception e) {
            Log.e(EDIT_INPUT_TAG, "show() Exception = "+e.getMessage());
        }
    	
    }
	/**
	 * Returns true, consuming the event, only when an overlay is shown and the key is Back. Any
	 * other key, or Back with no overlay, returns false so the caller handles it.
	 */
	public static boolean handleKeyDown(int keyCode, KeyEvent event) {        
        if (mLayout!= null && keyCode == KeyEvent.KEYCODE_BACK) {
           handleInputCancel();
            return true;
        }
        return false;
    }
	
	private static void handleInputCancel() {

        // Because mLayout is cleared below, a second cancel after the overlay is gone does
        // nothing, so the Back key and the Cancel button cannot both report a cancel.
        if (mLayout != null && mActivity != null) {
            // The cancel is posted to the GL thread before the overlay is torn down.
            inputCanceled();
            final ClearEditText inputEditText = (ClearEditText)mLayout.findViewById(R.id.input);
            inputEditText.destroy();
            mActivity.getFrameLayout().removeView(mLayout); 
            mLayout = null;    
            mActivity.getGLSurfaceView().requestFocus();
        }
        
        
    }

	
	/**
	 * Implemented in native code. It receives the accepted text on the GL thread.
	 */
	public static native void inputFinish(String content);
    private static void inputFinished(final String content) {
        if (mActivity != null) {
        	// The native callback runs on the GL thread, not on the UI thread where the button
        	// handler runs. Nothing is sent if init never ran.
        	mActivity.runOnGLThread(new Runnable() {
        		public void run() {
                    inputFinish(content);
        		}
        		});
        	}
    }

    public static native void inputCancel();
    private static void inputCanceled() {
        if (mActivity != null) {
        	mActivity.runOnGLThread(new Runnable() {
            		public void run() {
                        inputCancel();
            		}
        		});
        	}
    }

	
}
