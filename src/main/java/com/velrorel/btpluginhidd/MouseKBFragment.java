/*
 * Turns this screen into a remote keyboard and mouse panel: image buttons, toggle buttons and an
 * edit field become key codes, modifier masks and wheel calls passed to mN. Latched modifier state
 * lives in the static mToggles map, keyed by view id. getCurrKeyModifier reads it when a key is
 * sent, and most one-shot keys clear it afterwards. Typed text is kept behind a fixed prefix;
 * mTextWatcher forwards what follows the prefix through sendText and then deletes it, so the
 * prefix also acts as a backspace sentinel. A Handler built in onCreateView runs a delayed
 * keyboard hide and a minute timer, onResume sets window flags and calls refreshUI, and onPause
 * cancels both messages.
 */
package com.velrorel.btpluginhidd;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrorel.lib.D;
import com.velrorel.lib.DevCap;
import com.velrorel.lib.U;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MouseKBFragment extends Fragment {
	
	static D d = new D("MouseKBFragment");
	
	/**
	 * Static, so latched state outlives a recreated fragment. The value 1 means on and anything
	 * else means off; an id never stored reads back as SparseIntArray's default 0.
	 */
	private static SparseIntArray mToggles = new SparseIntArray();
	private ImageButton mWinKey;
	private DevMgrPopupDlg popupDlg;
	
	public static boolean isToggleOn(int id){
		return mToggles.get(id) == 1;
	}
	
	public static void setToggle(int id, boolean on){
		mToggles.put(id, on ? 1 : 0);
	}
	
	/**
	 * An id never stored reads 0 here, so its first flip turns it on.
	 */
	public static void flipToggle(int id){
		int curr = mToggles.get(id);
		mToggles.put(id, curr == 1 ? 0 : 1);
	}
	
	/**
	 * Removes every toggle except keepId, and passing -1 keeps none. Since setToggle and
	 * flipToggle only store 0 or 1, an absent keepId is read as 0 and written back explicitly as
	 * off.
	 */
	public static void clearToggles(int keepId){
		int keepValue = -1;
		if (keepId != -1)
			keepValue = mToggles.get(keepId);
		mToggles.clear();
		if (keepValue != -1)
			mToggles.put(keepId, keepValue);
	}

	/**
	 * Compares string references, not contents. It reports singleChar only after setEditMode
	 * assigned that same singleCharPrefix object to prefixChar, and reports sentence while
	 * prefixChar still holds its initial value.
	 */
	private InputMode getCurrInputMode(){
		return prefixChar == singleCharPrefix ? InputMode.singleChar : InputMode.sentence;  
	}
	
	/**
	 * ORs one bit per latched toggle; for example, ctrl and shift latched gives lCtrlDown |
	 * lShiftDown. The fn toggle adds no bit and is handled in sendText.
	 */
	private int getCurrKeyModifier(){
		int modifier = 0;
		if (isToggleOn(R.id.ctrlKey) ){
			modifier |= mN.lCtrlDown;
		}
		if (isToggleOn(R.id.shiftKey) ){			
			modifier |= mN.lShiftDown;
		}
		if (isToggleOn(R.id.altKey) ){			
			modifier |= mN.lAltDown;
		}
		if ( isToggleOn(R.id.winKey) ){			
			modifier |= mN.lGUIDown;
		}
		return modifier;
	}
	
	/**
	 * Digits '1' to '9' map by offset from KEY_F1, so '3' gives KEY_F1 + 2. '0', 'a' and 'A' give
	 * F10, 'b' gives F11 and 'c' gives F12; anything else returns -1, which sendText rejects with
	 * its fnCode > 0 test.
	 */
	private int getFnKeyCode(char c){
		if ('1' <= c && c <= '9')
			return ScanCode.KEY_F1 + (c - '1');
		else if (c == 'a' || c=='A' || c=='0')
			return ScanCode.KEY_F10;
		else if (c == 'b' || c == 'B')
			return ScanCode.KEY_F11;
		else if (c == 'c' || c == 'C')
			return ScanCode.KEY_F12;
		else 
			return -1;
	}
	
	/**
	 * Two prefix pairs, each a symbol followed by a space, so every prefix is two chars long;
	 * onCreateView selects the ASCII pair.
	 */
	private final String singleU16CharPrefix = "\u2328 ";
	private final String sentenceU16Prefix = "\u23ce ";
	private final String singleAscCharPrefix = "\u00A9 ";
	private final String sentenceAscPrefix = "$ ";
		
	EditText mEdit;
	View mView;
	private String singleCharPrefix;
	private String sentencePrefix;
	/**
	 * Everything in the edit field past this prefix's length is pending input. Text shorter than
	 * the prefix means the user backspaced into it.
	 */
	private String prefixChar = "";
	private int mKeyModifer = 0;
	/**
	 * Layout names loaded in onCreate and indexed by mChar2Code.getKeyboardLayout() when the hint
	 * is built.
	 */
	private String []mKeyboardLayout = null;
	/**
	 * Starts as English on Windows; refreshUI replaces the language and platform with the
	 * connected device's.
	 */
	private Char2Code mChar2Code = new Char2Code(Char2Code.english, DevMgr.Platform.msWindows);

	/**
	 * A long press on the win key latches it as a modifier, while a short press sends a single win
	 * tap. Returning true consumes the press, so the short-click handler does not also fire.
	 */
	private View.OnLongClickListener mOnButtonLongClick = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			
			if (D.on)
				d.l("mOnButtonClick.onClick", "id:" + id);
			
			switch (id) {
				case R.id.winKey:
				{
					DevCap.vibrate(getActivity(), true);
					ImageButton imgButton = (ImageButton)v;				
					flipToggle(id);
					if (isToggleOn(id))
						highlight(imgButton);
					else 
						clearHighlight(imgButton);
					break;
				}
			}
			
            return true;
		}
	};
	
	private View.OnClickListener mOnButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			if (D.on)
				d.l("mOnButtonClick.onClick", "id:" + id);
			
			ImageButton imgButton;
			// Captured once before the switch, so keys below that clear the toggles still carry
			// the modifiers that were latched.
			int currModifier = getCurrKeyModifier();
			switch (id) {
			// Flips the keyboard toggle and shows or hides the soft keyboard to match.
			case R.id.keyBoardButton:
				flipToggle(id);
				showKeyboard(isToggleOn(id));
				break;
			// Only latches and tints the button; no key is sent here.
			case R.id.mouseLButton:
				imgButton = (ImageButton)v;				
				flipToggle(id);
				if (isToggleOn(id))
					highlight(imgButton);
				else 
					clearHighlight(imgButton);
				
				break;
			case R.id.sendClipboard: {
				String text = U.readClipboard(MainActivity.This);
				// Clipboard text is sent with modifier 0, so latched toggles do not apply to it;
				// an empty clipboard sends nothing.
				if (!U.empty(text))	
					mN.sendChars(text.toCharArray(), 0, mChar2Code);
				break;
			}
			// Arrow keys keep the latched modifiers instead of clearing them. A second call with
			// key code 0 and the same modifiers follows each arrow.
			case R.id.leftKey:
				mN.sendKey(ScanCode.KEY_ARROW_LEFT, currModifier, 0);
				mN.sendKey(0, currModifier, 0);
				break;
			case R.id.rightKey:
				mN.sendKey(ScanCode.KEY_ARROW_RIGHT, currModifier, 0);
				mN.sendKey(0, currModifier, 0);
				break;
			case R.id.upKey:
				mN.sendKey(ScanCode.KEY_ARROW_UP, currModifier, 0);
				mN.sendKey(0, currModifier, 0);
				break;
			case R.id.downKey:
				mN.sendKey(ScanCode.KEY_ARROW_DOWN, currModifier, 0);
				mN.sendKey(0, currModifier, 0);
				break;
			case R.id.winKey:
				// The win bit is forced on, so the win modifier is set even when the toggle is
				// off.
				mN.sendKey(ScanCode.KEY_GUI_LEFT, currModifier | mN.lGUIDown, 1);
				// Clears all latched toggles after the tap, including a win key latched by long
				// press.
				clearToggleButtons();
				break;
			case R.id.copyCmd:
				// The fixed modifier is ctrl, so this sends ctrl+C no matter which toggles are
				// latched. Paste, select-all and undo work the same way.
				mN.sendKey(ScanCode.KEY_C, mN.lCtrlDown, 1);
				break;
			case R.id.pasteCmd:
				mN.sendKey(ScanCode.KEY_V, mN.lCtrlDown, 1);
				break;
			case R.id.selectAllCmd:
				mN.sendKey(ScanCode.KEY_A, mN.lCtrlDown, 1);
				break;
			case R.id.closeWndCmd:
				// This sends alt+F4.
				mN.sendKey(ScanCode.KEY_F4, mN.lAltDown, 1);
				break;
			case R.id.delKey: 
				// Delete, Escape, Tab and Print Screen are one-shot combos: with ctrl and alt
				// latched, Delete goes out as ctrl+alt+Delete and both latches are then cleared.
				mN.sendKey(ScanCode.KEY_DELETE, currModifier, 1);
				clearToggleButtons();
				break;
			case R.id.escKey: 
				mN.sendKey(ScanCode.KEY_ESCAPE, currModifier, 1);
				clearToggleButtons();
				break;
			case R.id.undoCmd: 
				mN.sendKey(ScanCode.KEY_Z, mN.lCtrlDown, 1);
				break;
			case R.id.tabKey: 
				mN.sendKey(ScanCode.KEY_TAB, currModifier, 1);
				clearToggleButtons();
				break;
			case R.id.printScreenKey: 
				mN.sendKey(ScanCode.KEY_PRINT_SCREEN, currModifier, 1);
				clearToggleButtons();
				break;
			}
		}
	};
	
	/**
	 * Stores the toggle's checked state in mToggles first. Checking ctrl, shift or alt sends that
	 * modifier key with its own bit, while checking fn only records state. Unchecking any toggle
	 * calls sendKeyUp.
	 */
	private View.OnClickListener mOnToggleButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			ToggleButton toggle = (ToggleButton)v;	
			
			if (D.on)
				d.l("mOnToggleButtonClick.onClick", "id:" + v.getId());

			setToggle(v.getId(), toggle.isChecked());
			if (toggle.isChecked()){
				switch(v.getId()){
				case R.id.ctrlKey:
					mN.sendKey(ScanCode.KEY_CONTROL_LEFT, mN.lCtrlDown, 0);
					break;
				case R.id.shiftKey:
					mN.sendKey(ScanCode.KEY_SHIFT_LEFT, mN.lShiftDown, 0);
					break;
				case R.id.altKey:
					mN.sendKey(ScanCode.KEY_ALT_LEFT, mN.lAltDown, 0);
					break;
				}
			}
			else
				mN.sendKeyUp();
		}
	};

	static final int MSG_1MinTimer = 1;
	static final int MSG_SHOWKEYBOARD = 0;
    
    enum InputMode {
    	singleChar,
    	sentence
    }
    
    /**
     * Static, so the chosen mode survives fragment recreation; onKeyboardLongPressed switches it.
     */
    static InputMode mInputMode = InputMode.singleChar;

	/**
	 * Sends the chars after the prefix, then deletes them. With prefix "$ " and text "$ hi\n"
	 * (length 5), changes is "hi\n" and the field returns to "$ ". A single char with fn latched
	 * becomes a function key; any other text goes through sendChars. Only a single char carries
	 * the latched modifiers; longer text is sent with modifier 0.
	 */
	public void sendText(Editable ed) {	
		int len = ed.length();
		int prefixLen = prefixChar.length();
		
		if (len > prefixLen) {
			char []changes = new char[len - prefixLen];
			ed.getChars(prefixLen, len, changes, 0);
			
			boolean sent = false;
			int modifier = 0;
			if (changes.length == 1) {
				modifier = getCurrKeyModifier();
				if (isToggleOn(R.id.fnKey)) {
					int fnCode = getFnKeyCode(changes[0]);
					if (fnCode > 0) {
						mN.sendKey(fnCode, modifier, 1);
						sent = true;
					}
				}
			}
			
			// Runs before sendChars, but modifier was already captured, so the latches still apply
			// to this send and are then gone.
			clearToggleButtons();
			
			if (!sent)
				mN.sendChars(changes, modifier, mChar2Code);

			if (D.on)
				d.l("sendText", "call ed.delete, prefixLen:" + prefixLen + "whole text len:" + ed.length());
			// This delete triggers afterTextChanged again, but the length then equals the prefix
			// length, so nothing is sent twice.
			ed.delete(prefixLen, len);
			if (D.on)
				d.l("sendText", "ed.delete called, prefixLen:" + prefixLen + "whole text len:" + ed.length());			
		}		
	}
	
	/**
	 * Flushes pending text, then empties the field including the prefix. When called from
	 * showKeyboard the keyboard toggle is already off, so the watcher ignores the change.
	 */
	private void clearEditMode() {
		if (hasTextInput()) {
			sendText(mEdit.getText());
		}
		mEdit.getText().clear();
	}
	/**
	 * Pending text is flushed under the old prefix before prefixChar changes; otherwise the new
	 * prefix length would cut the text in the wrong place.
	 */
	private void setEditMode(InputMode mode) {
		if (hasTextInput()) {
			sendText(mEdit.getText());
		}
		clearToggleButtons();
		
		if (mode == InputMode.singleChar) {
			if (D.on)
				d.l("setEditMode", "singleChar");	
			// prefixChar is assigned before setText, so a watcher still attached from an earlier
			// call sees the length equal to the prefix and sends nothing.
			prefixChar = singleCharPrefix;
			mEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		else {
			if (D.on)
				d.l("setEditMode", "sentence");
			prefixChar = sentencePrefix;
			mEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);			
		}
		mEdit.setGravity(Gravity.BOTTOM | Gravity.START);
		mEdit.setText(prefixChar);
		// Puts the caret after the prefix so typing appends to the pending input.
		mEdit.setSelection(prefixChar.length());
		
		// Removing before adding keeps exactly one registration when setEditMode runs repeatedly.
		mEdit.removeTextChangedListener(mTextWatcher);
		mEdit.addTextChangedListener(mTextWatcher);
		mEdit.requestFocus();
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (D.on)
				d.l("beforeTextChanged", "start:" + start + ", count:" + count + "," + s);
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (D.on)
				d.l("onTextChanged", "start:" + start + ", before:" + before + ", count:" + count + "," + s);
			
		}
		
		private static final int NewLineChar = 0x0a;
		@Override
		public void afterTextChanged(Editable ed) {
			if (D.on)
				d.l("afterTextChanged", "in, len:" + ed.length() + "," + ed.toString());
			
			// Text changes are ignored while the keyboard toggle is off.
			if (isToggleOn(R.id.keyBoardButton) ) {
				int len = ed.length();
				int prefixLen = prefixChar.length();
				
				if (D.on)
					d.l("afterTextChanged", "prefixLen:" + prefixLen + ", len:" + len + "," + ed.toString());				
				
				// For example, "$ " backspaced to "$" (length 1 < 2) sends one Backspace and
				// restores the prefix. The restoring replace retriggers the watcher with equal
				// lengths, which does nothing.
				if (len < prefixLen) {
					// the prefix was erased: forward a backspace and restore the prefix
					mN.sendKey(ScanCode.KEY_BACKSPACE, 0, 1);
					ed.replace(0, len, prefixChar);
					mEdit.setSelection(prefixChar.length());
				} 
				else if (len > prefixLen){
					// singleChar mode forwards every change at once. Sentence mode waits until the
					// last char is a newline (0x0a).
					if (mInputMode == InputMode.singleChar || ed.charAt(len-1)== NewLineChar){
						sendText(ed);
						updateActiveTime();
					}
				}				
			}		
		}
	};
	
	/**
	 * Tinting counts as user activity, so the keep-screen-on timer restarts.
	 */
	private void highlight(ImageButton imgButton){
		updateActiveTime();
		// tint the button blue
		imgButton.setColorFilter( Color.rgb(0, 0, 200), PorterDuff.Mode.SRC_IN);	}
	
	private void clearHighlight(ImageButton imgButton){
		updateActiveTime();
		imgButton.clearColorFilter();
	}
	
    /**
     * Showing opens the IME before setEditMode installs the prefix and watcher. Hiding flushes any
     * pending text through clearEditMode after the IME and bars are hidden.
     */
    void showKeyboard(boolean show) {
    	
    	updateActiveTime();
		ImageButton imgButton = ((ImageButton)mView.findViewById(R.id.keyBoardButton));
		if (show) {
			U.showKeyboard(getActivity(), mEdit, true);
			setEditMode(mInputMode);
			highlight(imgButton);
		}
		else {
			clearHighlight(imgButton);
			U.showKeyboard(getActivity(), mEdit, false);
			U.hideAllBars(MouseKBFragment.this, true);
			clearEditMode();
		}
    }
    
    
    /**
     * Acts only on a latched id. It resets mToggles and the widget's look; setChecked does not
     * invoke the click listener, so no sendKeyUp is sent from here.
     */
    private void clearToggleButton(int resId){
    	updateActiveTime();
		if (isToggleOn(resId)){
			setToggle(resId, false);
			View view = mView.findViewById(resId);
			if (view instanceof ToggleButton) {
				ToggleButton tb = (ToggleButton) view;
				tb.setChecked(false);
			}
			else if  (view instanceof ImageButton) {
				ImageButton ib = (ImageButton) view;
				clearHighlight(ib);
			}
		}
    }
    
    /**
     * The keyboard and mouse-button toggles are not cleared here, so they stay latched across
     * keystrokes.
     */
    private void clearToggleButtons() {
    	clearToggleButton(R.id.ctrlKey);
    	clearToggleButton(R.id.shiftKey);
    	clearToggleButton(R.id.altKey);
    	clearToggleButton(R.id.fnKey);
    	
		clearToggleButton(R.id.winKey);
    }
    

    
    private void setButtonListeners(View v){
    	v.findViewById(R.id.keyBoardButton).setOnClickListener(mOnButtonClick);
		// A long press on the keyboard button opens the device popup for the connected device,
		// placed at the top.
		v.findViewById(R.id.keyBoardButton).setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				DevCap.vibrate(getActivity(), true);
	            popupDlg = DevMgrPopupDlg.create(DevMgr.instance().getConnected(), MouseKBFragment.this, Gravity.TOP);		
	            popupDlg.show();
				return true;
			}
		});
    	v.findViewById(R.id.mouseLButton).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.ctrlKey).setOnClickListener(mOnToggleButtonClick);
		v.findViewById(R.id.shiftKey).setOnClickListener(mOnToggleButtonClick);
		v.findViewById(R.id.altKey).setOnClickListener(mOnToggleButtonClick);		
		v.findViewById(R.id.fnKey).setOnClickListener(mOnToggleButtonClick);		
		v.findViewById(R.id.sendClipboard).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.copyCmd).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.pasteCmd).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.selectAllCmd).setOnClickListener(mOnButtonClick);		
		v.findViewById(R.id.delKey).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.escKey).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.undoCmd).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.closeWndCmd).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.leftKey).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.rightKey).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.upKey).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.downKey).setOnClickListener(mOnButtonClick);
		// Kept in a field so refreshUI can swap its icon to match the platform.
		mWinKey = (ImageButton)v.findViewById(R.id.winKey);
		mWinKey.setOnClickListener(mOnButtonClick);
		mWinKey.setOnLongClickListener(mOnButtonLongClick);
		v.findViewById(R.id.tabKey).setOnClickListener(mOnButtonClick);
		v.findViewById(R.id.printScreenKey).setOnClickListener(mOnButtonClick);
    } 
    
    private String getHintText(){
		Calendar calendar = Calendar.getInstance();
		String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
		DateFormat fd = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());
		
		int lan = mChar2Code.getKeyboardLayout();
		String lanName = "English";
		// Falls back to "English" when the names are not loaded or the index is out of range.
		if (mKeyboardLayout != null && lan >= 0 && lan< mKeyboardLayout.length)
			lanName = mKeyboardLayout[lan];
		
		return day + " " + fd.format(new Date()) + ". " + lanName + " " + getString(R.string.Keyboard);
    }
    
    void updateHintText()
    {
    	mEdit.setHint(getHintText());   	
    }
    
    /**
     * Tracks whether this fragment has set FLAG_KEEP_SCREEN_ON, so the flag is only added or
     * cleared when its state changes.
     */
    boolean mFlagKeepScreenOn = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		if (D.on)
			d.l("onCreateView");
		
		mHandler = new Handler(Looper.myLooper()) {        
            public void handleMessage(Message msg) {
                switch(msg.what){
                case MSG_SHOWKEYBOARD:
                	showKeyboard(msg.arg1 == 1);
                	break;
                case MSG_1MinTimer:
                {                	
                	long now = System.currentTimeMillis();
                	updateHintText();
                	// reschedule just after the next full minute
                	long minTs = 60 * 1000L;
                	// Aims just past the next full minute. With now = 125,000 ms, (185,000 /
                	// 60,000) * 60,000 = 180,000, giving 180,000 - 125,000 + 10 = 55,010 ms, so
                	// the hint's short time refreshes right after the minute changes.
                	long minDelay = ((now+minTs)/ minTs * minTs) - now + 10;
                	mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_1MinTimer), minDelay);
                	
                	int keepScreenOnMin = MainActivity.Options.getScreenOnMin();
                	// Whole idle minutes since the last activity; for example, 150,000 ms gives 2.
                	int passed = (int) (System.currentTimeMillis() - mLastActiveTime) /1000 / 60;
                	if (D.on)
                		d.l("MSG_1MinTimer, keepScreenOnMin:" + keepScreenOnMin +", mLastActiveTime:" + mLastActiveTime + ", passed: " + passed);
                	// Drops the flag once idle time reaches the option; the next updateActiveTime
                	// call adds it back.
                	if ((passed >= keepScreenOnMin) && mFlagKeepScreenOn) {
                		MainActivity.This.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                		mFlagKeepScreenOn = false;
                		if (D.on)
                			d.l("MSG_1MinTimer, keep screen on timer expired, FLAG_KEEP_SCREEN_ON removed");
                	}
                	
                	break;
                }
                }
            }
		};
		
		mView = inflater.inflate(R.layout.fragment_mousekb, container, false);
		mEdit = (EditText)mView.findViewById(R.id.touchView);
		// Pending text is flushed before Return is sent. Because sendText clears the latches,
		// Return carries the latched modifiers only when there was no pending text.
		mEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent evt) {	
                if(D.on)
                	d.l("onEditorAction", "actionId:" + actionId + ", keyEvent:" + evt);
                
                if (hasTextInput())
                	sendText(mEdit.getText());
                
				mN.sendKey(ScanCode.KEY_RETURN, getCurrKeyModifier(), 1);
				
                return true;
            }
        });
		
		singleCharPrefix = singleAscCharPrefix;
		sentencePrefix = sentenceAscPrefix;
        
		// Touch handling on the edit field is delegated to TouchGesture, which receives this
		// fragment.
		mEdit.setOnTouchListener(new TouchGesture(this));

        setButtonListeners(mView);
		// mToggles is static, so a keyboard toggle still on from an earlier instance restores edit
		// mode here.
		if (isToggleOn(R.id.keyBoardButton))
			setEditMode(mInputMode);	
		
		
		return mView;
	}

    /**
     * Marks the keyboard as off and cancels pending messages. It then posts a keyboard hide (arg1
     * 0) after 300 ms and starts the minute timer at once. Finally it applies the connected
     * device's layout and platform, showing a command-key icon for Mac.
     */
    public void refreshUI() {
    	
    	updateActiveTime();
    	
    	ActionBar actionBar = getActivity().getActionBar();
        actionBar.hide(); //hide action bar

        setToggle(R.id.keyBoardButton, false);
        mHandler.removeMessages(MSG_SHOWKEYBOARD);
        mHandler.removeMessages(MSG_1MinTimer);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWKEYBOARD, 0, 0), 300);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_1MinTimer));
    	
    	BtDev btDev = new BtDev(DevMgr.instance().getConnected());
    	setKeyboardLayout(btDev.getKeyboard());
    	mChar2Code.setPlatform(btDev.getPlatform());
    	if (btDev.getPlatform() == DevMgr.Platform.appleMac) {
    		mWinKey.setImageResource(R.drawable.osx_cmdkey);
    	}
    	else {
    		mWinKey.setImageResource(R.drawable.ic_action_winkey);
    	}
    }
    
    @Override
    public void onResume() {
		if (D.on)
			d.l("onResume");
		
    	// A positive option keeps the screen on and 0 clears the flag; a negative value leaves the
    	// flag as it was.
    	int keepScreenOnMin = MainActivity.Options.getScreenOnMin();
    	if (keepScreenOnMin > 0) {
    		MainActivity.This.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		mFlagKeepScreenOn = true;
    	}
    	else if (keepScreenOnMin == 0) {
    		MainActivity.This.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		mFlagKeepScreenOn = false;
    	}
    	
    	MainActivity.This.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);    	
    	updateActiveTime();
    	
        super.onResume();
        
        refreshUI();
    }

    public void setKeyboardLayout(int layout){
    	mChar2Code.setLanguage(layout);
    }
    
    private Object getWindow() {
    	return null;
    }
    
    @Override
    public void onPause () {
    	// Stops the hide message and the minute timer so neither runs while paused.
    	mHandler.removeMessages(MSG_SHOWKEYBOARD);
    	mHandler.removeMessages(MSG_1MinTimer);
    	
    	MainActivity mact = MainActivity.This;
    	if (mact != null)
    		mact.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	mFlagKeepScreenOn = false;
    	
    	super.onPause();
    }
    
	/**
	 * Built once, shared by all instances and sized 512 for Android key codes; only volume up and
	 * volume down are enabled.
	 */
	private static boolean enabledAndroidKeyTable[] = null;
	
	/**
	 * Range-checks the code first, so codes at or beyond 512, or negative, read as disabled.
	 */
	private final boolean isEnabledKey(int keyCode) {
		return keyCode >=0 && keyCode < enabledAndroidKeyTable.length && enabledAndroidKeyTable[keyCode];
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		if (D.on)
			d.l("onCreate");
		
		if (enabledAndroidKeyTable == null) {
			enabledAndroidKeyTable = new boolean[512];
			enabledAndroidKeyTable[KeyEvent.KEYCODE_VOLUME_UP] = true;
			enabledAndroidKeyTable[KeyEvent.KEYCODE_VOLUME_DOWN] = true;
		}
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        mKeyboardLayout =  getResources().getStringArray(R.array.keyboard_layout);
	}

	/**
	 * True only when text follows the prefix.
	 */
	public boolean hasTextInput() {
		return mEdit.length() > prefixChar.length();
	}

	Handler mHandler;
	private long mLastActiveTime;

	/**
	 * Switches between the two modes, reapplies the prefix through setEditMode and shows the
	 * keyboard.
	 */
	public void onKeyboardLongPressed(int x, int y, int pointerCount) {
		mInputMode = mInputMode == InputMode.singleChar ? InputMode.sentence : InputMode.singleChar;
		setEditMode(mInputMode);
		U.showKeyboard(getActivity(), getView(), true);
	}
	public void onKeyboardTapped(int pointerCount) {
		if (hasTextInput()) {
			sendText(mEdit.getText());
		}
	}
	
	/**
	 * A press inside the text line selects all text, and the matching release puts the caret back
	 * after the prefix.
	 */
	private boolean selectedOnPointerDown = false;
	public void onPointerDown(int x, int y) {
		if (isKeyboardEvent(x, y)){
			selectedOnPointerDown = true;
			mEdit.selectAll();
		}
	}
	public void onPointerUp(int x, int y) {
		if (selectedOnPointerDown) {
			selectedOnPointerDown = false;
			mEdit.setSelection(prefixChar.length());
		}
	}
	
	/**
	 * Moves the visible rect to the origin, so only its size matters: (0,100,720,500) becomes
	 * (0,0,720,400).
	 */
	public Rect getTouchArea(){
		Rect rc = new Rect();
		mEdit.getGlobalVisibleRect(rc);
		rc.offset(-rc.left, -rc.top);
		return rc;		
	}
	
	public boolean isKeyboardEvent(int x, int y){
		return isToggleOn(R.id.keyBoardButton) ? hitTextLine(x, y) : false;
	}

	/**
	 * Hit band is the bottom strip of the edit field, twice as tall as the prefix text; text 20 px
	 * high gives a 40 px band. Adding left and top converts view-relative x, y into parent
	 * coordinates.
	 */
	private boolean hitTextLine(int x, int y) {
		Rect textRect = new Rect();
		Paint textPaint = mEdit.getPaint();
		textPaint.getTextBounds(prefixChar, 0, prefixChar.length(), textRect);
		int height = textRect.height();
		height *= 2;
		int left = mEdit.getLeft();
		int right = mEdit.getRight();
		int bottom = mEdit.getBottom();
		int top = mEdit.getTop();
		Rect bbox = new Rect(left, bottom - height, right, bottom);
		return bbox.contains(x + left, y + top);
	}


	/**
	 * Each call restarts the idle clock and adds the keep-screen-on flag again when the option is
	 * positive and the flag is off.
	 */
	public void updateActiveTime() {
		mLastActiveTime = System.currentTimeMillis();
		if (!mFlagKeepScreenOn) {
			int keepScreenOnMin = MainActivity.Options.getScreenOnMin();
			if (keepScreenOnMin > 0) {
				if (D.on)
    				d.l("updateActiveTime", "turn on FLAG_KEEP_SCREEN_ON");
				MainActivity.This.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				mFlagKeepScreenOn = true;
			}
		}
	}

	private KeyListener mKeyListener = new KeyListener() {
		
		// Code of the last key pressed; onKeyUp acts only when the release matches it, and then
		// resets it to 0.
		private int mKeyDownCode;

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			updateActiveTime();
			mKeyDownCode = keyCode;

			if (D.on) {
				d.l("OnKeyDown " + ", KeyCode: " + keyCode + ", KeyEvent: " + event);
			}
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (D.on) {
				d.l("OnKeyUp " + ", KeyCode: " + keyCode + ", KeyEvent: " + event);
			}
			
			// A held key sends only once, on release, and only for keys enabled in the table.
			if (mKeyDownCode == keyCode && isEnabledKey(keyCode)) {
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					// Volume up and volume down both go out through sendMouse, each with its own
					// fixed arguments.
					mN.sendMouse(0, 0, 16, 1); //mouse wheel event
				}
				else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					mN.sendMouse(0, 0, 8, 1); //mouse wheel event
				}
				else {
					int code = ScanCode.keyEvt2Code(keyCode, event);
					if (code != 0) {
						byte scanCode = ScanCode.getScanCode(code);
						byte modifier = ScanCode.getModifier(code);
						mN.sendKey(scanCode, modifier, 1);
					}
				}
			}
			mKeyDownCode = 0;
			return true;
		}

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			// Returning false leaves long presses and multi-key events to default handling.
			return false;
		}

		@Override
		public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
			String str = event.getCharacters();
			if (D.on) {
				d.l("onKeyMultiple", "KeyCode: " + keyCode + ", getCharacters: " + str);
			}
			return false;
		}
	};

	public final KeyListener getKeyListener() {
		return mKeyListener;
	}

}
