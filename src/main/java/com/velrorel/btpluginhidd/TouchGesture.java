/*
 * Turns touch events on a view into mouse, wheel and key reports. onTouch runs a small state
 * machine kept in mDownEvt.gesture, which moves from a down gesture to a tap, a move or a long
 * press. Moves are throttled by an interval read from the connected device at each down. They are
 * then dispatched by finger count to cursor motion, scrolling or zoom steps, each measured against
 * the previous move event. A Handler-posted runnable fires after a long hold and reports a
 * keyboard long press, sends an edge or corner action, or arms press-and-drag.
 */
package com.velrorel.btpluginhidd;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velrorel.lib.D;
import com.velrorel.lib.DevCap;
import com.velrorel.lib.U;

public final class TouchGesture implements View.OnTouchListener {
    
    final static D log = new D("TouchGesture"); 
    
    /**
     * Reads the scaled touch slop and edge slop, then raises the static thresholds from their
     * current values. With a slop of 8, minScrollPixels goes from 5 to 8 and minPinchPixels stays
     * 15; with a slop of 16, minPinchPixels becomes 24 (16*3/2). Because the fields are static, a
     * later instance starts from whatever an earlier one left, and the thresholds are never
     * lowered.
     */
    public TouchGesture (MouseKBFragment fragment) {
        mMKBF = fragment;
        final ViewConfiguration vc = ViewConfiguration.get(mMKBF.getActivity());
        moveTolerantPixels  = vc.getScaledTouchSlop();
        minScrollPixels     = minScrollPixels >= moveTolerantPixels ? minScrollPixels : moveTolerantPixels;
        minPinchPixels      = minPinchPixels >= moveTolerantPixels ? minPinchPixels : moveTolerantPixels*3/2;
        edgeSlop            = vc.getScaledEdgeSlop()    ;
        
        if (D.on) log.l ("moveTolerantPixels:"+moveTolerantPixels);
    }

    /**
     * Static and written by the constructor, so it is shared by every instance and read by
     * Evt.movedFarEnough.
     */
    private static int moveTolerantPixels    = 2;
    private static int minScrollPixels       = 5;
    private static int minPinchPixels       = 15;
    private static int scrollDirection       = 1;   //1: normal touch panel scroll; -1: reversed touch panel scroll
    private final static int defaultStickyVScroll = 1; //for usage behavior sensitivity
    private final static int defaultStickyHScroll = 1; //for usage behavior sensitivity

    private final MouseKBFragment mMKBF;
    private final int edgeSlop;
    /**
     * Half again the system long-press timeout; for example, a 500 ms timeout gives 750 ms.
     */
    private static final int LongPressTime = ViewConfiguration.getLongPressTimeout() * 3 / 2;
    
    /**
     * Countdown of how many steps on the other axis sendScroll drops after a vertical or
     * horizontal scroll step.
     */
    private int mStickyVScroll;
    private int mStickyHScroll;
    /**
     * Baseline finger distance for zoom steps; it is set on the first move of a gesture and after
     * each step sent.
     */
    private int prevPinchDistance;
    
    /**
     * One snapshot of a MotionEvent, plus the gesture code and a per-gesture serial counter that
     * onTouch keeps on the down snapshot.
     */
    public static final class Evt {
        final static D log = new D("TouchGesture.Event");
        public int action;    // Symbol as ACTION_*
        public int gesture;   // Symbol as P*  Gesture
        public int pointers;  // 1, 2, 3; 3 for any more than 3 pointers
        public int serial;
        public long downTime; 
        public long time; // event time of the motion event
        public int  state;
        /**
         * Pointers beyond this count are not recorded, so x and y hold at most three points,
         * indexed by pointer index rather than pointer id.
         */
        public static int     MaxTrackPointers = 3;
        public int x[] = new int[MaxTrackPointers];
        public int y[] = new int[MaxTrackPointers];
        public static final int Invalid = -1;
        
        /**
         * A newly constructed Evt has gesture 0, which lies in no gesture range; only clear sets
         * Invalid.
         */
        public void clear () {
            downTime = 0; time = 0; serial = 0;
            pointers = 0; gesture = Invalid; action = Invalid;
        }
        
        /**
         * Compares squared distance from the first recorded point with the squared tolerance, so
         * no square root is taken and the test is strict. With a tolerance of 8, an offset of
         * (5,6) gives 61, not past 64, while (6,6) gives 72 and counts as moved.
         */
        public boolean movedFarEnough (int cx, int cy) {
            boolean r = false;
            int dx = cx - x[0];
            int dy = cy - y[0];
            if (dx*dx + dy*dy > moveTolerantPixels*moveTolerantPixels)
                r = true;
            if (D.on) log.l ("movedFarEnough", ""+r+", distance^2:"+(dx*dx+dy*dy));
            return r;
        }
        /**
         * Each gesture family spans GestureRange codes from its P1 base, so one check covers the
         * one-, two- and three-finger codes. The edge long-press codes 303 to 306 also fall in the
         * long-press range, while P2Pinch at 500 falls in none of these three.
         */
        boolean isDownGesture () { return P1Down <= gesture && gesture < P1Down + GestureRange ; }
        boolean isMoveGesture () { return P1Move <= gesture && gesture < P1Move + GestureRange ; }
        boolean isLongPressGesture () { return P1LongPress <= gesture && gesture < P1LongPress + GestureRange ; }
        
        /**
         * Maps a family base and a finger count to a code, capping at three fingers. For example,
         * P1Move with 2 fingers gives 601 (P2Move) and with 5 fingers gives 602; a count of 0
         * would give the base minus one.
         */
        static public int getGesture (int gestureBase, int pointers) {
            return gestureBase + (pointers >= 3 ? 3  : pointers) - 1;
        }

        /**
         * Coordinates are rounded to the nearest pixel by adding 0.5 before truncation, which
         * rounds correctly for non-negative values. The serial starts at 1.
         */
        static public Evt create (MotionEvent mevt) {
            if (D.on) log.l("in, pointerCount:"+mevt.getPointerCount() + ", historySize:"+mevt.getHistorySize());
            int pointerCount = getMaxPointerCount(mevt);
            final Evt mtc = new Evt();
            mtc.set (mevt, 1);
            
            for (int i = 0; i < pointerCount; i ++) {
                final int px = (int)(mevt.getX(i)+0.5);
                final int py = (int)(mevt.getY(i)+0.5);
                if (D.on) log.l ("current point id/count:"+mevt.getPointerId(i)+"/"+pointerCount+", ("+px+", "+py+")");
                mtc.x[i] = px;
                mtc.y[i] = py;
            }
            return mtc;
        }
        
        /**
         * Leaves gesture and the coordinates untouched, so callers set them separately.
         */
        public void set (MotionEvent mevt, int serials) {
            action = mevt.getActionMasked();
            time    = mevt.getEventTime();
            downTime = mevt.getDownTime();
            pointers = getMaxPointerCount(mevt);
            serial = serials;
        }

        /**
         * The array index equals the masked action constant, so lookups rely on this order.
         */
        static final String [] actionNames = {
            "ACTION_DOWN:0", "ACTION_UP:1", "ACTION_MOVE:2", "ACTION_CANCEL:3",
            "ACTION_OUTSIDE:4", "ACTION_POINTER_DOWN:5", "ACTION_POINTER_UP:6", "ACTION_HOVER_MOVE:7",
            "ACTION_SCROLL:8", "ACTION_HOVER_ENTER:9", "ACTION_HOVER_EXIT:10" };
        
        static public String getActionName (int act) {
            return act >= 0 && act < actionNames.length ? actionNames[act] : "Unknown";
        }
        public String getActionName () { return getActionName(action);    }

        public void dump () {
            if (D.on) {
                log.l (
                        "action:"+getActionName(action)+"="+action +", gesture:"+ gesture +", pointers:"+pointers+
                        ", time:" + time + ", downTime:" + downTime + ", serial:" + serial) ;
                for (int i = 0; i < pointers; i ++) {
                    log.l ("x["+i+"]="+x[i]+", y["+i+"]="+y[i]);
                }
            }
        }

        /**
         * Family bases are 100 apart so that the range checks in isDownGesture, isMoveGesture and
         * isLongPressGesture stay disjoint.
         */
        public final static int GestureRange = 100;
        public     final static int P1Down = 100, P2Down = P1Down + 1, P3Down = P2Down + 1;
        public     final static int P1Move = 600, P2Move = P1Move + 1, P3Move = P2Move + 1;
        public     final static int P1LongPress = 300, P2LongPress = P1LongPress + 1, P3LongPress = P2LongPress + 1;
        public     final static int P1Tap = 200, P2Tap = P1Tap + 1, P3Tap = P2Tap + 1;
        public     final static int P1TapDown = 400, P2TapDown = P1TapDown + 1, P3TapDown = P2TapDown + 1;
        public     final static int P1KBTap = 700, P2KBTap = P1KBTap + 1, P3KBTap = P2KBTap + 1;
        public     final static int P1KBLongPress = 710, P2KBLongPress = P1KBLongPress + 1, P3KBLongPress = P2KBLongPress + 1;
        public     final static int P2Pinch = 500;
        
        // Edge gesture
        public     final static int P1LeftEdgeLongPress = 303, P2LeftEdgeLongPress = 304;
        public     final static int P1RightEdgeLongPress = 305, P2RightEdgeLongPress = 306;

        public static int getMaxPointerCount (MotionEvent mevt) {
            return mevt.getPointerCount() < MaxTrackPointers ? mevt.getPointerCount() : MaxTrackPointers;
        }
        
        public static final int scrollNone = 0, scrollVertical = 1, scrollHorizontal = 2;
    }

    /**
     * Declared, but the gesture flow below is driven by mDownEvt.gesture rather than by this
     * state.
     */
    enum State {touchIdle, touchDown, touchMove}
    
    /**
     * mDownEvt carries the gesture state for the current touch sequence, and mMoveEvt is the
     * latest move used as the base for the next delta.
     */
    private Evt mDownEvt = new Evt(), mPointerDownEvt = new Evt(),
                  mUpEvt = new Evt(), mPointerUpEvt = new Evt(),
                 mMoveEvt = new Evt();

    private int              mDownPointerId = -1;
    private Evt             mPrevDownEvt = null, mPrevPointerDownEvt = null,
                            mPrevUpEvt = null, mPrevPointerUpEvt = null,
                            mPrevMoveEvt = null;
    /**
     * mDownCount counts every finger that went down in the sequence and can exceed three, unlike
     * Evt.pointers. mUpCount is reset at each final up.
     */
    private int              mDownCount = 0, mUpCount = 0;
    /**
     * OR'ed into the button state of every move sent from the move-gesture branch.
     */
    private int               mButtonFlags = 0;

    /**
     * Built with the no-argument constructor, so the long-press runnable runs on the looper of the
     * thread that created this object.
     */
    final Handler mHandler = new Handler();
    State            mState        = State.touchIdle; 

    /**
     * Fires only if no up event, second finger or large enough move cancelled or re-armed the
     * timer. The keyboard test uses the down point, but the edge test uses the latest move point,
     * which is still the down point if nothing moved.
     */
    Runnable mLongPressed = new Runnable() {
        public void run() {
            DevCap.vibrate(mMKBF.getActivity(), true);
            if (mMKBF.isKeyboardEvent (mDownEvt.x[0], mDownEvt.y[0])) {
                mMKBF.onKeyboardLongPressed (mDownEvt.x[0], mDownEvt.y[0], mDownCount);
            } else {
                TouchArea ha = testHitArea(mMoveEvt.x[0], mMoveEvt.y[0]);
                        
                if (D.on) log.l ("long press:run", "hit area:" + ha);
                
                switch (ha) {
                    case leftEdge:
                        // Invalid keeps the following up event from sending a tap and routes later
                        // moves to the error log branch.
                        mDownEvt.gesture = Evt.Invalid;
                        mN.sendMouse (0, 0, 8, 1);
                        break;
                    case rightEdge:
                        mDownEvt.gesture = Evt.Invalid;
                        mN.sendMouse (0, 0, 16, 1);
                        break;
                    case leftBottom:
                        mDownEvt.gesture = Evt.Invalid;
                        mN.sendKey (ScanCode.KEY_HOME, 0, 1);
                        break;
                    case rightBottom:
                        mDownEvt.gesture = Evt.Invalid;
                        mN.sendKey (ScanCode.KEY_END, 0, 1);
                        break;
                    case inside:
                        //This is long press, may be long press drag, so do nothing here, wait up event or move
                        mDownEvt.gesture = Evt.getGesture (Evt.P1LongPress, mDownCount);
                        mDownEvt.serial = 0;
                        break;
                }
            }
        }
    };

    /**
     * Accumulated two-finger movement since the last scroll step was sent.
     */
    private int dxScrollMove = 0;
    private int dyScrollMove = 0;
    
    /**
     * Time accumulated since the last move that was allowed through, compared with
     * mMiniMoveInterval.
     */
    private long mCurrMoveInterval = 0;
    private int mMiniMoveInterval = 0;

    private DevMgr.Platform mPlatform = DevMgr.Platform.msWindows;
    
    /**
     * The bottom strips are tested before the side strips, so a bottom corner reports leftBottom
     * or rightBottom rather than an edge. The strip size is a tenth of the height for a wide area,
     * or a ninth of the width otherwise, and never less than twice the edge slop. For a 1000x500
     * area with an edge slop of 12, that gives max(50, 24), so 50.
     */
    TouchArea testHitArea (int x, int y) {
        final Rect rc = mMKBF.getTouchArea();
        final int minLen = rc.width() > rc.height() ? rc.height() / 10 : rc.width() / 9;
        final int threshold = minLen < edgeSlop*2 ? edgeSlop * 2 : minLen;
        final int hmiddle = (rc.left + rc.right) / 2;
        
        Rect hitArea = new Rect (rc.left, rc.bottom - threshold, hmiddle, rc.bottom);
        if (hitArea.contains(x, y)) return TouchArea.leftBottom;
        hitArea = new Rect (hmiddle, rc.bottom - threshold, rc.right, rc.bottom);
        if (hitArea.contains(x, y)) return TouchArea.rightBottom;
        hitArea = new Rect (rc.left, rc.top, rc.left + threshold, rc.bottom);
        if (hitArea.contains(x, y)) return TouchArea.leftEdge;
        hitArea = new Rect (rc.right - threshold, rc.top, rc.right, rc.bottom);
        if (hitArea.contains(x, y)) return TouchArea.rightEdge;
        return TouchArea.inside;
    }
    enum TouchArea {leftEdge, rightEdge, leftBottom, rightBottom, inside}

    private void clearLongPressTimer () {
        mHandler.removeCallbacks(mLongPressed);
    }

    private void resetLongPressTimer () {
        mHandler.removeCallbacks(mLongPressed);
        mHandler.postDelayed(mLongPressed, LongPressTime);
    }
    
    /**
     * Sends the first pointer's offset between the two snapshots as a relative mouse move. Callers
     * pass the previous move event as the start, so each report is an increment, and a zero offset
     * sends nothing.
     */
    private void sendMouseMove (Evt startEvt, Evt currEvt, int buttonState) {
        final int sx = startEvt.x[0], sy = startEvt.y[0];
        final int dx = currEvt.x[0] - sx , dy = currEvt.y[0] - sy;
        
        if (dx != 0 || dy != 0) {
            mN.sendMouse (dx, dy, buttonState, 0);
        }
    }
    
    private void clearStickyScrollValue () {
        mStickyVScroll = 0;
        mStickyHScroll = 0;
    }
    
    /**
     * Expects exactly one axis to be non-zero. Vertical steps become a single wheel notch, where a
     * finger moving down gives -scrollDirection. Horizontal steps become left or right arrow keys.
     * After a step on one axis, the next step on the other axis is dropped while its counter runs
     * down from 1 to 0.
     */
    private void sendScroll (int dx, int dy, int buttonState) {
        if (D.on) {
            log.l ("sendScroll", "dx:" + dx + ", dy:" + dy + ", button flags:" + buttonState);
            log.a(dy != 0 || dx != 0);
            log.a(dy == 0 || dx == 0);
        }
        // Do not scroll horizontally too soon after vertical scroll to ease the user
        if (dy != 0) {
            if (mStickyHScroll == 0) {
                mStickyVScroll = defaultStickyVScroll;
                mN.sendWheel (dy > 0 ? -scrollDirection
                        : scrollDirection, 0 /*AC Pan*/, buttonState, 0);
            } else {
                if (D.on) log.l ("sendScroll", "HScroll now, VScroll ignored, mStickyHScroll:"+mStickyHScroll);
                mStickyHScroll --;
            }
        } else if (dx != 0){            
            if (mStickyVScroll == 0) {
                mStickyHScroll = defaultStickyHScroll;
                mN.sendKey (dx * scrollDirection < 0 ? ScanCode.KEY_ARROW_LEFT : ScanCode.KEY_ARROW_RIGHT, 0, 1);
            } else {
                if (D.on) log.l ("sendScroll", "VScroll now, HScroll ignored, mStickyVScroll:"+mStickyVScroll);
                mStickyVScroll --;
            }
        }
    }
    
    private void sendScrollMove (Evt prevEvt, Evt currEvt, int buttonState) {
        // TODO: use the average of all moving fingers
        
        if (D.on) log.l ("prev pointer count:" + prevEvt.pointers + ", curr pointer count:" + currEvt.pointers);
        if (D.on) log.l ("sendMove", "start[0]("+prevEvt.x[0]+","+prevEvt.y[0]+"), curr[0]("+currEvt.x[0]+","+currEvt.y[0]+")");
        // Serial 1 marks the first move of a scroll gesture, so leftover movement from an earlier
        // gesture is discarded.
        if (mDownEvt.serial == 1) {
            if (D.on) log.l ("sendMove", "serial 1, init dx, dy to 0");
            dxScrollMove = 0;
            dyScrollMove = 0;
        }
        dxScrollMove += currEvt.x[0] - prevEvt.x[0];
        dyScrollMove += currEvt.y[0] - prevEvt.y[0];
        
        // Compares squared distances, as movedFarEnough does: a scroll step fires once the
        // accumulated move exceeds minScrollPixels. The accumulator resets only when a scroll is
        // sent.
        if (dxScrollMove*dxScrollMove + dyScrollMove*dyScrollMove > minScrollPixels*minScrollPixels) {
            int dx = dxScrollMove, dy = dyScrollMove;
            int scroll;
            // The dominant axis wins, and vertical wins ties. With minScrollPixels at 5, an
            // accumulated (3,4) gives 25, which does not exceed 25, while (3,5) gives 34 and sends
            // a vertical step of dy 5.
            if (dy*dy >= dx*dx) {
                scroll = Evt.scrollVertical; dx = 0;
            } else {
                scroll = Evt.scrollHorizontal; dy = 0;
            }
            
            if (dx != 0 || dy != 0) {
                sendScroll (dx, dy, buttonState);
                dxScrollMove = dyScrollMove = 0;
            }
        }
    }
    
    /**
     * Measures the distance between the first two fingers. Because the baseline moves only when a
     * step is sent, slow changes add up across events. With a baseline of 200, a new distance of
     * 220 and minPinchPixels at 15, the delta of 20 sends a zoom-in step and the baseline becomes
     * 220.
     */
    private void sendPinchMove (Evt startEvt, Evt currEvt, int buttonState) {
        int pinchDistance = U.distance(currEvt.x[0], currEvt.y[0], currEvt.x[1], currEvt.y[1]);
        if (mDownEvt.serial == 1) {
            if (D.on) log.l ("prevPinchDistance", "serial 1, init first pinch distance:"+pinchDistance);
            prevPinchDistance = pinchDistance;
        }
        int dDistance = pinchDistance - prevPinchDistance;
        int wheel = 0;
        if (U.abs(dDistance) > minPinchPixels) wheel = dDistance >= 0 ? 1 : -1;
        if (D.on) log.l ("sendPinchMove",
                "pinch d:"+pinchDistance+", last pinch d:"+prevPinchDistance+", delta d:"+dDistance+", wheel:"+wheel);
        if (wheel != 0) {
            if (mPlatform == DevMgr.Platform.appleMac) {
                // On appleMac the step is a key press of equal or minus with the lGUIDown
                // modifier.
                mN.sendKey (wheel >= 0 ? ScanCode.KEY_EQUAL : ScanCode.KEY_MINUS, mN.lGUIDown, 1);
            } else {
                // On platforms other than appleMac, the zoom is sent as a wheel step while the
                // ctrl modifier is held, then the key is released. The key
                // presses come first so the wheel is read with the modifier down.
                mN.sendKey (0, mN.lCtrlDown, 0);
                mN.sendWheel (wheel, 0);
                mN.sendKeyUp();
            }
            prevPinchDistance = pinchDistance;
        }
    }
    
    /**
     * Dispatches on finger count: one finger moves the cursor, two scroll, and three in both
     * snapshots zoom. Counts are capped at three, so more fingers also zoom, while a change from
     * two to three fingers sends nothing on that event.
     */
    private void sendMove (Evt startEvt, Evt currEvt, int buttonState) {
        if (currEvt.pointers == 1) {
            sendMouseMove (startEvt, currEvt, buttonState);
        } else if (currEvt.pointers == 2) {
            sendScrollMove (startEvt, currEvt, buttonState);
        } else if (startEvt.pointers > 2 && currEvt.pointers > 2) {
            sendPinchMove (startEvt, currEvt, buttonState);
        }
    }
    
    /**
     * Takes the total number of fingers that went down, so four or more fingers reach the default
     * branch and send no click.
     */
    private void sendTap (int downPointerCount) {
        switch (downPointerCount) {
            case 1:
                mN.sendMouseClick(mN.lButtonDown);
                break;
            case 2:
                mN.sendMouseClick(mN.rButtonDown);
                break;
            case 3:
                mN.sendMouseClick(mN.mButtonDown);
                break;
            default:
                if (D.on) log.e("sendTap", "wrong down pointer count:"+downPointerCount);
                break;
        }
    }
    
    /**
     * Only the start of a touch sequence counts as keyboard input: serial stays 1 or less until a
     * move gesture begins counting.
     */
    private boolean isKeyboardEvent (int x, int y) {
        return mDownEvt.serial <= 1 && mMKBF.isKeyboardEvent(x, y);
    }
    
    public boolean onTouch (View v, MotionEvent mevt) {
        if (D.on) log.l("onTouch", "event:" + mevt);
        switch (mevt.getActionMasked()) { 
            case MotionEvent.ACTION_DOWN:
                
                // Settings come from the connected device at each new touch. A cursor speed of 60,
                // for example, gives a minimum move interval of 20 ms.
                BtDev btDev = new BtDev (DevMgr.instance().getConnected());
                mMiniMoveInterval = (100 - btDev.getCursorSpeed()) / 2;
                mPlatform = btDev.getPlatform();
                
                clearStickyScrollValue();
                resetLongPressTimer();
                mPrevDownEvt = mDownEvt;
                // Pointing mMoveEvt at the down snapshot makes the first move delta start from the
                // down point.
                mDownEvt = Evt.create (mevt); mMoveEvt = mDownEvt;

                mCurrMoveInterval = 0;
 
                mMKBF.onPointerDown (mDownEvt.x[0], mDownEvt.y[0]);
                
                mDownEvt.gesture    = Evt.getGesture (Evt.P1Down, mDownEvt.pointers);

                mDownCount = mDownEvt.pointers;
                mDownPointerId = mevt.getPointerId(0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mPrevPointerDownEvt = mPointerDownEvt;
                mPointerDownEvt = Evt.create (mevt);
                mDownCount ++;
                
                // A second finger cancels the long press, but the gesture stays a down gesture, so
                // lifting without moving sends a two-finger tap.
                if (mDownCount > 1) clearLongPressTimer();
                break;
            case MotionEvent.ACTION_UP:
                mMKBF.updateActiveTime();
                clearLongPressTimer();

                mUpCount ++;
                mPrevUpEvt = mUpEvt;
                mUpEvt = Evt.create(mevt);
                
                if (D.on) log.l ("onTouch", "mDownCount:"+mDownCount+", upConout:"+mUpCount+", mDownEvt gesture:"+mDownEvt.gesture);
                
                // A down gesture at this point means the finger never moved past the tolerance and
                // no long press fired, so the sequence is a tap.
                if (mDownEvt.isDownGesture()) {
                    if (D.on) log.l("onTouch", "isDownGesture true");
                    if (isKeyboardEvent(mDownEvt.x[0], mDownEvt.y[0])) {
                        if (D.on) log.l("onTouch", "isKeyboardEvent true");
                        mMKBF.onKeyboardTapped(mDownCount);
                    } else {
                        if (D.on) log.l("onTouch", "sendTap mDownCount:" + mDownCount);
                        sendTap(mDownCount);
                    }
                    mDownEvt.gesture = Evt.getGesture(Evt.P1Tap, mDownCount);
                    if (D.on) log.l("onTouch", "mDownEvt gesture now:" + mDownEvt.gesture);
                } else if (mDownEvt.isLongPressGesture()) {
                    if (D.on) log.l("onTouch", "isDownGesture false");
                    // Only the one-finger long press holds the left button from the drag path, so
                    // only that gesture releases the buttons.
                    if (mDownEvt.gesture == Evt.P1LongPress) mN.sendMouseButtonsUp();
                    mDownEvt.gesture =  Evt.Invalid;
                }
                
                mMKBF.onPointerUp (mUpEvt.x[0], mUpEvt.y[0]);
                mUpCount = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                Evt currEvt = Evt.create (mevt);

                // Time since the previous recorded move, or since the down event for the first
                // move.
                long dt = mevt.getEventTime() - mMoveEvt.time;
                
                mPrevMoveEvt = mMoveEvt;
                mMoveEvt = currEvt;
                if (mDownEvt.isDownGesture()) {
                    int currPointerIndex = mevt.findPointerIndex(mDownPointerId);
                    // The original finger is looked up by pointer id. If it has already lifted,
                    // the index is negative and the gesture stays a down gesture. The move that
                    // crosses the tolerance only switches the gesture, so motion is first sent on
                    // the next allowed event.
                    if (currPointerIndex >= 0 && mDownEvt.movedFarEnough ((int)mevt.getX(currPointerIndex), (int)mevt.getY(currPointerIndex))) {
                        if (D.on) log.l("downGesture", "moved far enough");
                        resetLongPressTimer();
                        mDownEvt.gesture = Evt.getGesture (Evt.P1Move, currEvt.pointers);
                        mDownEvt.serial = 1;
                    } else {
                        if (D.on) log.l("downGesture", "moved not far enough");
                    }
                    mCurrMoveInterval += dt;
                } else if (mDownEvt.isMoveGesture()) {
                    if (D.on) {
                        log.l ("moveGesture, current interval ms:"+mCurrMoveInterval + 
                                (mCurrMoveInterval >= mMiniMoveInterval ? " >= "+mMiniMoveInterval+", allowed" : " < "+mMiniMoveInterval+", skipped"));
                    }
                    
                    //Let Move for currPointerCount >= mDownPointerCount
                    if (mCurrMoveInterval >= mMiniMoveInterval) {
                        int newGesture = Evt.getGesture (Evt.P1Move, currEvt.pointers);
                        // The code only ever rises to more fingers, so lifting one finger of a
                        // two-finger scroll does not turn the rest into cursor motion. A change
                        // resets serial to 1, which restarts the scroll accumulator and the pinch
                        // baseline.
                        if (newGesture >= mDownEvt.gesture) {
                            if (newGesture != mDownEvt.gesture) {
                                mDownEvt.gesture = newGesture;
                                mDownEvt.serial  = 1;
                            }
                            
                            int toggleBtn = 0;
                            if ((newGesture == Evt.P1Move) && MouseKBFragment.isToggleOn(R.id.mouseLButton))  toggleBtn = mN.lButtonDown;
                            // The base is the immediately preceding move event, so movement during
                            // throttled events is not added to this report.
                            sendMove(mPrevMoveEvt, currEvt, toggleBtn | mButtonFlags);

                            mDownEvt.serial ++;
                        }
                        mCurrMoveInterval = 0;                        
                    } else {
                        mCurrMoveInterval += dt;    
                    }
                    // Holding still after a one-finger move can still fire the long press and
                    // start a drag. Multi-finger moves cancel it.
                    if (mDownEvt.gesture == Evt.P1Move) {
                        resetLongPressTimer();
                    } else {
                        clearLongPressTimer();
                    }
                } else if (mDownEvt.gesture == Evt.P1LongPress) {
                    clearLongPressTimer();
                    if (D.on) log.l("LongPress started [");
                    // The first move after the long press only presses the button, and later moves
                    // drag with it held until the up event releases it.
                    if (mDownEvt.serial == 0) {
                        mN.sendMouseButtonsDown(mN.lButtonDown);
                    } else {
                        sendMove (mPrevMoveEvt, currEvt, mN.lButtonDown);
                    }
                    mDownEvt.serial ++;
                    if (D.on) log.l("LongPress ended ]");
                } else {
                    if (D.on) log.e("onTouch", "wrong gesture in mDownEvt:"+mDownEvt.getActionName());
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mPrevPointerUpEvt = mPointerUpEvt;
                // The up count is only reset by the final up event, and nothing in this listener
                // reads it beyond logging.
                mPointerUpEvt = Evt.create(mevt);
                mUpCount ++;
                break;
                
            default:
                break;
        }
        // Every event is consumed, so the view never gets its own touch handling.
        return true;
    }
}
