package com.velrorel.btpluginhidd;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;

import android.graphics.Rect;
import android.view.ViewConfiguration;

import org.junit.Test;

import java.util.Arrays;

/** The touch pad's gesture rules, worked through the real mouse/keyboard screen. */
public class TouchGestureTest extends AppTest {
    /**
     * This must equal the screen's long-press delay: the edge test sees nothing one millisecond
     * earlier.
     */
    static final int LONG_PRESS = ViewConfiguration.getLongPressTimeout() * 3 / 2;
    /**
     * Timestamps rise 10 ms per event, so events never share a time.
     */
    long t;

    /** Puts the fingers down one after another at the points x0, y0, x1, y1, ... */
    void down(MouseKBFragment f, int... xy) {
        // Each pointer-down carries the pointer index in the action and all fingers so far.
        MouseKBJobsTest.pad(f, t += 10, ACTION_DOWN, xy[0], xy[1]);
        for (int i = 1; i < xy.length / 2; i++)
            MouseKBJobsTest.pad(f, t += 10, ACTION_POINTER_DOWN | i << ACTION_POINTER_INDEX_SHIFT, Arrays.copyOf(xy, 2 * i + 2));
    }

    void move(MouseKBFragment f, int... xy) {
        MouseKBJobsTest.pad(f, t += 10, ACTION_MOVE, xy);
    }

    /** Lifts the fingers, the last one first. */
    void up(MouseKBFragment f, int... xy) {
        // Each pointer-up still carries fingers 0 to i, the lifted one last.
        for (int i = xy.length / 2 - 1; i > 0; i--)
            MouseKBJobsTest.pad(f, t += 10, ACTION_POINTER_UP | i << ACTION_POINTER_INDEX_SHIFT, Arrays.copyOf(xy, 2 * i + 2));
        MouseKBJobsTest.pad(f, t += 10, ACTION_UP, xy[0], xy[1]);
    }

    @Test
    public void tapsClickByFingerCountAndToleratesTheSlop() {
        MouseKBFragment f = connected();
        int slop = ViewConfiguration.get(act).getScaledTouchSlop();
        // A two-finger tap sends button 2 and a three-finger tap button 4. One finger sends button
        // 1.
        down(f, 100, 100, 140, 100);
        up(f, 100, 100, 140, 100);
        down(f, 100, 100, 140, 100, 180, 100);
        up(f, 100, 100, 140, 100, 180, 100);
        down(f, 100, 100);
        move(f, 100 + slop, 100); // exactly the slop: still a tap
        up(f, 100 + slop, 100);
        assertLog("mouse 0 0 0 0 2 1\nmouse 0 0 0 0 4 1\nmouse 0 0 0 0 1 1\n");
    }

    @Test
    public void twoFingersScrollVerticallyAndStepArrowsSideways() {
        MouseKBFragment f = connected();
        down(f, 100, 50, 140, 50);
        move(f, 100, 80, 140, 80); // past the slop: a scroll starts, nothing sent
        move(f, 100, 90, 140, 90); // 10 px: within the slop, kept
        move(f, 100, 97, 140, 97); // 17 px in all, fingers down: wheel -1
        move(f, 100, 77, 140, 77); // up: wheel +1
        move(f, 120, 77, 160, 77); // sideways right after a vertical scroll: ignored once
        move(f, 140, 77, 180, 77); // right arrow
        move(f, 120, 77, 160, 77); // left arrow
        up(f, 120, 77, 160, 77);
        // Right arrow is 0x4f and left arrow 0x50, each sent as a click.
        assertLog("mouse 0 0 -1 0 0 0\nmouse 0 0 1 0 0 0\nkey 0x4f 0x00 1\nkey 0x50 0x00 1\n");
    }

    /** Three fingers past the slop, then the first two spread 20 px, 40 px, and close. */
    void pinch(MouseKBFragment f) {
        down(f, 100, 100, 200, 100, 150, 150);
        move(f, 80, 100, 220, 100, 150, 150); // past the slop: a pinch starts
        move(f, 80, 100, 220, 100, 150, 150); // first sample: 140 px apart is the baseline
        move(f, 70, 100, 230, 100, 150, 150); // +20: below the pinch minimum
        move(f, 60, 100, 240, 100, 150, 150); // +40 in all: zoom in
        move(f, 90, 100, 210, 100, 150, 150); // -60: one zoom-out step
        up(f, 90, 100, 210, 100, 150, 150);
    }

    @Test
    public void threeFingerPinchZoomsWithCtrlWheelOnWindows() {
        pinch(connected());
        // On Windows, ctrl (0x01) is held in an empty key report around each wheel step.
        assertLog("key 0x00 0x01 0\nmouse 0 0 1 0 0 0\nkey 0x00 0x00 0\n"
                + "key 0x00 0x01 0\nmouse 0 0 -1 0 0 0\nkey 0x00 0x00 0\n");
    }

    @Test
    public void threeFingerPinchZoomsWithCmdPlusMinusOnMac() {
        savedHost(HOST, "Mac", DevMgr.Platform.appleMac);
        pinch(connect(HOST));
        // On a Mac, cmd (0x08) with '=' (0x2e) zooms in and with '-' (0x2d) zooms out.
        assertLog("key 0x2e 0x08 1\nkey 0x2d 0x08 1\n");
    }

    @Test
    public void longPressThenMoveDragsWithTheLeftButton() {
        MouseKBFragment f = connected();
        // The centre keeps the press clear of the edge bands and corners, where a long press
        // clicks instead of dragging.
        Rect rc = f.getTouchArea();
        int x = rc.centerX(), y = rc.centerY();
        down(f, x, y);
        idleFor(LONG_PRESS);
        move(f, x + 10, y); // the first move only presses the button
        move(f, x + 20, y + 5);
        up(f, x + 20, y + 5);
        // Lifting the finger releases the button.
        assertLog("mouse 0 0 0 0 1 0\nmouse 10 5 0 0 1 0\nmouse 0 0 0 0 0 0\n");
    }

    void hold(MouseKBFragment f, int x, int y) {
        down(f, x, y);
        idleFor(LONG_PRESS);
        up(f, x, y);
    }

    @Test
    public void longPressAtTheEdgesAndBottomCorners() {
        MouseKBFragment f = connected();
        Rect rc = f.getTouchArea();
        int band = 2 * ViewConfiguration.get(act).getScaledEdgeSlop(); // bands are never narrower
        down(f, rc.left + band - 1, rc.centerY());
        idleFor(LONG_PRESS - 1);
        assertLog(""); // not yet a long press
        // The long press fires exactly at LONG_PRESS.
        idleFor(1); // left edge: button 8
        up(f, rc.left + band - 1, rc.centerY());
        down(f, rc.centerX(), rc.centerY());
        move(f, rc.right - band, rc.centerY()); // where the finger rests counts: right edge, button 16
        idleFor(LONG_PRESS);
        up(f, rc.right - band, rc.centerY());
        hold(f, rc.left, rc.bottom - band); // also in the left edge band: the corner wins, Home
        hold(f, rc.right - 1, rc.bottom - 1); // End
        assertLog("mouse 0 0 0 0 8 1\nmouse 0 0 0 0 16 1\nkey 0x4a 0x00 1\nkey 0x4d 0x00 1\n");
    }

    @Test
    public void mouseLToggleDragsOneFingerMovesOnly() {
        MouseKBFragment f = connected();
        // The toggled left button rides on one-finger moves. The first move is absorbed as without
        // it.
        f.mView.findViewById(R.id.mouseLButton).performClick();
        down(f, 100, 100);
        move(f, 130, 120);
        move(f, 140, 125);
        up(f, 140, 125);
        down(f, 100, 50, 140, 50);
        move(f, 100, 80, 140, 80);
        move(f, 100, 100, 140, 100); // a scroll carries no button
        up(f, 100, 100, 140, 100);
        assertLog("mouse 10 5 0 0 1 0\nmouse 0 0 -1 0 0 0\n");
    }
}
