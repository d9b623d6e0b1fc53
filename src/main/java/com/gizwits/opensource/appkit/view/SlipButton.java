/*
 * Draws a two-state switch from three bitmaps (an on background, an off background and a sliding
 * knob), scaled to the measured size. onMeasure must run before drawing, because it fixes the
 * widths and the knob's two resting rectangles. Touch events drag the knob, and a release settles
 * the state by which half the finger lifted in. The click that follows a release flips the state
 * only if that release left it unchanged, so a tap always ends in the opposite state. setCheck
 * changes the state from code without notifying the listener.
 */
package com.gizwits.opensource.appkit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.youhone.giz.chlorop.R;

/**
 * 自定义开关
 */
@SuppressLint("ClickableViewAccessibility")
public class SlipButton extends View implements View.OnTouchListener, View.OnClickListener {

    /**
     * Current on/off state. mLastChoose holds the state just before the latest finger release, and
     * onClick compares the two to tell a release that already changed the state from one that did
     * not.
     */
    private boolean NowChoose = false;
    private boolean mLastChoose = false;
    /**
     * True between down and up or cancel, while the knob follows the finger instead of resting at
     * an end.
     */
    private boolean OnSlip = false;
    /**
     * NowX is the finger's x, or after a release the knob centre's target x; DownX only seeds it
     * on down.
     */
    private float DownX, NowX;
    private Rect Btn_On, Btn_Off;

    /**
     * Set once a listener is registered; it guards every ChgLsn call, so no call happens before
     * SetOnChangedListener.
     */
    private boolean isChgLsnOn = false;
    private OnChangedListener ChgLsn;

    private Bitmap bg_on, bg_off, slip_btn;

    /**
     * slip_btn_width is the knob's width, set in onMeasure.
     */
    private int bg_height, bg_width, slip_btn_width;
    /**
     * Set when a measured dimension differs from the background bitmap's own size; nothing shown
     * clears it again.
     */
    private boolean needResize;
    /**
     * One-shot flag from setCheck: the next onDraw shows the on look with the knob at the right
     * end, then clears it.
     */
    private boolean isChecked;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // Decoded at natural size; onMeasure replaces them with scaled copies when the view's size
        // differs.
        bg_on = BitmapFactory.decodeResource(this.getResources(), R.drawable.slip_on_bg);
        bg_off = BitmapFactory.decodeResource(this.getResources(), R.drawable.slip_off_bg);
        slip_btn = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_slipbutton);

        setOnClickListener(this);
        setOnTouchListener(this);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        float x = 0;
        // The first background choice follows the knob: left of the middle looks off, right of it
        // looks on.
        if (NowX < (bg_width / 2)) {
            canvas.drawBitmap(bg_off, 0, 0, paint);
            x = NowX - slip_btn_width / 2;
        } else {
            canvas.drawBitmap(bg_on, 0, 0, paint);
            x = (bg_width - slip_btn_width / 2);
        }

        // While dragging, the knob centre tracks the finger; at rest, knob and background follow
        // NowChoose, with Btn_Off.left as the right end and Btn_On.left (0) as the left end.
        if (OnSlip) {
            if (NowX >= bg_width) {
                x = bg_width - slip_btn_width / 2;
            } else if (NowX < 0) {
                x = 0;
            } else {
                x = NowX - slip_btn_width / 2;
            }
        } else {
            if (NowChoose) {
                x = Btn_Off.left;
                canvas.drawBitmap(bg_on, 0, 0, paint);
            } else {
                x = Btn_On.left;
                canvas.drawBitmap(bg_off, 0, 0, paint);
            }

        }
        if (isChecked) {
            canvas.drawBitmap(bg_on, 0, 0, paint);
            x = Btn_Off.left;
            isChecked = !isChecked;
        }

        // Keeps the whole knob inside the background. Example: bg_width 200 and knob 80; a finger
        // at 150 gives x = 150 - 40 = 110, within 0..120, and a finger at 190 gives 150, clamped
        // to 120.
        if (x < 0) {
            x = 0;
        } else if (x > bg_width - slip_btn_width) {
            x = bg_width - slip_btn_width;
        }

        canvas.drawBitmap(slip_btn, x, 0, paint);
    }

    public void onClick(View v) {
        // Acts only when the preceding release left the state unchanged; if the release already
        // switched it, this click is ignored. Tapping the right half of an off switch turns it on
        // in the release, and tapping the left half turns it on here.
        if (mLastChoose == NowChoose) {
            OnSlip = false;
            NowChoose = !NowChoose ? true : false;

            mLastChoose = NowChoose;
            if (NowChoose) {
                NowX = bg_width - slip_btn_width / 2;
            } else {
                NowX = 0;
            }
            if (isChgLsnOn) {
                ChgLsn.OnChanged(NowChoose);
            }

            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Stops a scrolling parent from taking over the gesture while the knob is dragged;
                // the up case allows interception again.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                System.out.println("down");
                // A press beyond the background bitmap's width or height does not start a drag.
                if (event.getX() > bg_width || event.getY() > bg_height) {
                    return false;
                }
                OnSlip = true;
                DownX = event.getX();
                NowX = DownX;
                break;
            case MotionEvent.ACTION_MOVE:
                NowX = event.getX();
                break;
            // Cancel settles by the last recorded NowX, and the listener hears only a real change.
            case MotionEvent.ACTION_CANCEL:
                OnSlip = false;
                boolean choose = NowChoose;
                if (NowX >= (bg_width / 2)) {
                    NowX = bg_width - slip_btn_width / 2;
                    NowChoose = true;
                } else {
                    NowX = NowX - slip_btn_width / 2;
                    NowChoose = false;
                }
                if (isChgLsnOn && choose != NowChoose) {
                    ChgLsn.OnChanged(NowChoose);
                }
                break;
            case MotionEvent.ACTION_UP:

                System.out.println("up");
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

                OnSlip = false;
                // Records the pre-release state for onClick, then settles by which half the finger
                // lifted in.
                boolean lastChoose = NowChoose;
                mLastChoose = lastChoose;
                if (event.getX() >= (bg_width / 2)) {
                    NowX = bg_width - slip_btn_width / 2;
                    NowChoose = true;
                } else {
                    NowX = NowX - slip_btn_width / 2;
                    NowChoose = false;
                }
                if (isChgLsnOn && lastChoose != NowChoose) {
                    ChgLsn.OnChanged(NowChoose);
                }
                break;
        }

        invalidate();
        // Returning false lets the view's own touch handling run too, and that handling produces
        // the click that onClick relies on.
        return false;
    }

    public void SetOnChangedListener(OnChangedListener l) {
        isChgLsnOn = true;
        ChgLsn = l;
    }

    public interface OnChangedListener {
        void OnChanged(boolean CheckState);
    }

    /**
     * 通过设置回显状态或者点击事件来改变状态
     *
     * @param isChecked 是否打开
     */
    public void setCheck(boolean isChecked) {
        // NowX is placed at the matching end so a later draw starts from that side; no listener is
        // called and mLastChoose is untouched.
        this.isChecked = isChecked;

        NowChoose = isChecked;
        if (NowChoose) {
            NowX = bg_width;
        } else {
            NowX = 0;
        }

        invalidate();
    }

    /**
     * 设置按钮大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // With no size given, the drawable's own size is used.
        bg_width = widthSpecMode == MeasureSpec.UNSPECIFIED ? bg_on.getWidth() : MeasureSpec.getSize(widthMeasureSpec);
        if (bg_width != bg_on.getWidth()) {
            needResize = true;
        }
        bg_height = heightSpecMode == MeasureSpec.UNSPECIFIED ? bg_on.getHeight() : MeasureSpec.getSize(heightMeasureSpec);
        if (bg_height != bg_on.getHeight()) {
            needResize = true;
        }

        if (needResize) {
            // The scale factors are measured size over bitmap size: a 100x50 bitmap measured at
            // 200x50 gives 2.0 and 1.0. The knob gets the same matrix, so it keeps its proportion
            // to the background.
            float scaleWidth = ((float) bg_width) / bg_on.getWidth();
            float scaleHeight = ((float) bg_height) / bg_on.getHeight();
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            bg_on = Bitmap.createBitmap(bg_on, 0, 0, bg_on.getWidth(), bg_on.getHeight(), matrix, true);
            bg_off = Bitmap.createBitmap(bg_off, 0, 0, bg_off.getWidth(), bg_off.getHeight(), matrix, true);
            slip_btn = Bitmap.createBitmap(slip_btn, 0, 0, slip_btn.getWidth(), slip_btn.getHeight(), matrix, true);
        }
        slip_btn_width = slip_btn.getWidth();

        setMeasuredDimension(bg_width, bg_height);

        // Resting places for the knob: Btn_On starts at 0 (left end) and Btn_Off at background
        // width minus knob width (right end); onDraw uses only their left edges.
        Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
        Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, slip_btn.getWidth(), slip_btn.getHeight());
    }

}
