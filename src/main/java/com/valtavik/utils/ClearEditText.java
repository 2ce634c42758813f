/*
 * An EditText that keeps its own copy of the accepted text in mContent, enforces a length limit,
 * and shows a clear icon on the right while it is focused and non-empty. Typed edits arrive
 * through onTextChanged. It either accepts the new text into mContent or, when the limit is
 * exceeded, restores the previous value and shakes the field. setContent appends text
 * programmatically under the same limit. A tap on the right-hand icon area empties both the view
 * and mContent. init runs from the constructors and also sets up focus and the soft keyboard, and
 * destroy hides the keyboard again.
 */
package com.valtavik.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.gamblinggames.casino.saga.poker.R;

import org.cocos2dx.lua.AppActivity;

/**
 * 带有删除按钮的EditText
 */
@SuppressLint("ClickableViewAccessibility")
public class ClearEditText extends EditText implements View.OnFocusChangeListener,
		TextWatcher
{
	/**
	 * Last accepted text. onTextChanged restores it when an edit would exceed mLimitLength.
	 */
	String mContent = "";
	String mPlaceHolder = "";
	/**
	 * Maximum number of characters. A length equal to it is accepted; only greater lengths are
	 * rejected.
	 */
	int mLimitLength = 255;
	String TAG = "cocos2d-x";

	/**
	 * 删除按钮的引用
	 */
	private Drawable mClearDrawable;
	/**
	 * 控件是否有焦点
	 */
	private boolean hasFocus;

	public ClearEditText(Context context)
	{
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs)
	{
		// 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public void setContent(String text) {
		// The check uses the combined length. With 250 characters held and the default limit 255,
		// appending "abcdef" gives 256, so it is rejected with a toast and nothing changes.
		if (!isOutOfLength(mContent.length() + text.length())) {
			mContent = mContent + text;
			Log.d(TAG, "setContent :: " +mContent);
			// setText fires onTextChanged, which, while the field is focused, copies the same text
			// into mContent again.
			setText(mContent);
			if (mContent.length()>0) setSelection(mContent.length());
		}
	}
	
	public String getContent() {
		return mContent;
	}

	public void setPlaceHolder(String hint) {
		mPlaceHolder = hint;
		setHint(mPlaceHolder);
	}
	
	public void setLimitLength(int length) {
		mLimitLength = length;
	}
	
	/**
	 * Besides returning true, this shows a toast, so every rejected attempt produces one message.
	 */
	boolean isOutOfLength(int len) {
		boolean bRet = false;
        if (len > mLimitLength) {
        	bRet = true;
        	Toast.makeText(AppActivity.getContext(), "Input is limited in "+mLimitLength+ " letters", Toast.LENGTH_SHORT).show();        	
        }
		return bRet;
	}
	
	/**
	 * Returns true for an empty string as well, because the loop finds no differing character.
	 */
	boolean isAllSpecialCharacters(char spc, String info) {
		boolean bRet = true;	
		for (int i = 0; i < info.length(); ++i) {
			if (info.charAt(i) != spc) {bRet = false; break;}
		}
		return bRet;
	}
	// 输入不能为空，也不能全是空格
	public boolean checkSpecialCharactersOK(String info) {
		boolean bOK = true;
		String txt = "";
		int length = info.length();
		// Empty input is checked before the all-spaces check. So "" gets the empty message, "   "
		// gets the spaces message, and "  a " passes.
		if (length <= 0) {bOK = false;txt = "Input can't be empty";}
		else if (isAllSpecialCharacters(' ',info)) {bOK = false;txt = "Input can't be all spaces";}
		
		if (!bOK && txt.length()>0)
			Toast.makeText(AppActivity.getContext(), txt, Toast.LENGTH_SHORT).show();    
		return bOK;
	}

	public void init() {//删除X号 键盘水平 进入编辑状态
		// Index 2 is the right-hand compound drawable. A drawable set there in XML is reused;
		// otherwise delete_selector is loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(
					R.drawable.delete_selector);
		}
		// Bounds must be set explicitly, because setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws each drawable with its existing bounds.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
				mClearDrawable.getIntrinsicHeight());
		// 默认设置隐藏图标
		setClearIconVisible(false);
		// 设置焦点改变的监听
		setOnFocusChangeListener(this);
		// 设置输入框里面内容发生改变的监听
		addTextChangedListener(this);
		 
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		InputMethodManager imm = (InputMethodManager)AppActivity.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);  
		// toggleSoftInput flips the keyboard's current state rather than forcing it open, so the
		// result depends on whether the keyboard was already showing.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		setFocusable(true);
		requestFocus();
		setCursorVisible(true);
	}

	public void destroy() {
		InputMethodManager imm = (InputMethodManager)AppActivity.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}
	 
	/**
	 * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	/**
	 * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
	 * 
	 * @param visible
	 */
	protected void setClearIconVisible(boolean visible) {
		// The other three compound drawables are read back and passed through unchanged, so only
		// the right slot changes.
		Drawable right = visible ? mClearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG,"onTouchEvent");
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The tap check runs only while the clear icon is shown, which means focused with
			// text.
			if (getCompoundDrawables()[2] != null) {
				// The hit area is the strip from the start of the total right padding to the inner
				// edge of the plain right padding. With width 400, total right padding 60 and
				// right padding 10, x must lie strictly between 340 and 390.
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					setText("");
					// mContent is cleared here directly as well, independent of the focus check in
					// onTextChanged.
					mContent = "";
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		// Changes made while unfocused, including setText calls made then, are not copied into
		// mContent.
		if (hasFocus) {
			setClearIconVisible(s.length() > 0);
			Log.d(TAG, "onTextChanged : "+s.toString());
			String txt = getText().toString();
			// An over-limit edit is rolled back to mContent. The setText call re-enters this
			// method with the old text, which is within the limit, so it is accepted unchanged.
			if (isOutOfLength(txt.length())) {
				setText(mContent);
				if (mContent.length()>0) setSelection(mContent.length());
				setShakeAnimation();
			} else {
				mContent = getText().toString();
			}
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}


	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 设置晃动动画
	 */
	public void setShakeAnimation() {
		// Uses five cycles over the one-second duration set in shakeAnimation.
		this.setAnimation(shakeAnimation(5));
	}

	/**
	 * 晃动动画
	 * 
	 * @param counts
	 *            1秒钟晃动多少下
	 * @return
	 */
	public static Animation shakeAnimation(int counts) {
		// The view oscillates up to 10 pixels either side of its resting position.
		// CycleInterpolator(counts) repeats the swing counts times within the 1000 ms duration, so
		// 5 gives five swings per second.
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}

}
