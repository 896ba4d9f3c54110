/*
 * Turns touches on two on-screen rockers, a top rudder, a path view and a set of hold-to-press
 * buttons into four channel values, and sends all four to a registered callback whenever one
 * changes. Listeners attached in the constructors write into the shared channel fields and then
 * call sendControlMessage, while releases call sendEmptyControlMessage to signal a reset. The mode
 * setters (classic, motion, rocker, hidden) each first run the disable branch of the others and
 * then show their own views, so the last setter called decides what is visible. The rightHand flag
 * swaps which rocker drives which channel pair and which side gets the motion, hidden or path
 * view, and it is read at every call, so setRight should be called before a mode setter.
 */
package com.ixdafen.rxdrone.ui.widget.rxcontrol;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdafen.callback2.MessageHandlerCallback;
import com.ixdafen.callback2.ScreenPointListener;
import com.ixdafen.rxdrone.R;
import com.ixdafen.rxdrone.util.Logger;

/**
 * A relative layout that inflates its own children and owns every listener on them; its mode int
 * is 0 classic, 1 motion, 2 rocker and 3 hidden, following the values each setter assigns.
 */
public class ManualView extends RelativeLayout {

    /**
     * Read at every event and every mode switch rather than once, so changing it takes effect on
     * the next call; no view is updated by setRight itself.
     */
    private boolean rightHand;
    private RockerBgView rightRocker;
    private RockerBgView leftRocker;
    private View leftMotionView;
    private View rightMotionView;
    private MessageHandlerCallback msgCallback;

    /**
     * Each of the four channels starts at 128, the value the code writes back when a button or
     * rocker is released, and all four are sent together in every control message.
     */
    private int channel1 = 128;
    private int channel2 = 128;
    private int channel3 = 128;
    private int channel4 = 128;
    private Context context;
    /**
     * Stored by setSpeed; it picks the byte pair used for roll and pitch buttons but is not passed
     * on to the rockers.
     */
    private int speed = 2;

    /**
     * When set, one rocker is replaced by a path view on the side chosen by rightHand, and each
     * mode setter keeps that rocker visible instead of its own control.
     */
    private boolean drawLineEnabled;
    private PathView leftPathView, rightPathView;

    private View hideLeftView, hideRightView;

    private LeftRockerBgView topRudder;

    /**
     * Half this layout's width, cached on size and focus changes and added to x in moveRightRocker
     * to shift right-side touch coordinates into this layout.
     */
    private int centerX;
    /**
     * Shared by both rockers and overwritten by whichever move method ran last, so the drag
     * offsets below use the width of the rocker just placed.
     */
    private int halfRockerWidth;

    /**
     * Touch position minus half the rocker width, taken at press time; subtracting it during a
     * drag turns finger movement into a point relative to the rocker.
     */
    private float leftDragOffsetX, leftDragOffsetY;
    private float rightDragOffsetX, rightDragOffsetY;

    /**
     * Saved and restored around setRockerMode in setDrawLineEnable so that turning the path view
     * off can reapply the mode that was active.
     */
    private int mode = 2;
    /**
     * motionMode gates external points in setLeft/RightRudderPoint, motionActive says whether they
     * are forwarded now, and motionStateEnabled says whether pressing the motion view toggles
     * motionActive.
     */
    private boolean motionMode = false;
    private boolean motionActive = false;
    private boolean motionStateEnabled = true;

    /**
     * Signed bytes; masking with 0xFF turns them back into 0..255, so 0xA5 gives 165 and 0x55
     * gives 85 for roll and pitch at speed 0.
     */
    private byte upperValue = (byte) 0xA5;
    private byte lowerValue = (byte) 0x55;

    /**
     * Counts presses on the two hide areas that are still down, so the touched hide view is only
     * brought to front once both are released.
     */
    private int activeTouchCount = 0;
    /**
     * Single listener shared by all buttons, hide areas and motion views; it maps the view id to a
     * target number (0 to 5 buttons, 7 motion, 8 and 9 hide areas, -1 unknown).
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A null view has no id to map, so the event is just consumed.
            if (v == null) {
                return true;
            }

            // An unmatched id stays -1, which handleRockerTouch treats as no channel change but
            // still sends a message on press and resets every button image on release.
            int targetId = -1;
            switch (v.getId()) {
                case R.id.leftmotion_press:
                case R.id.rightmotion_press:
                    targetId = 7;
                    break;
                case R.id.hide_left:
                    targetId = 8;
                    break;
                case R.id.hide_right:
                    targetId = 9;
                    break;
                case R.id.left_up_img:
                    // The pressed image is set on every event for that button, including
                    // ACTION_UP, and is replaced by the idle image later in handleRockerTouch, so
                    // that reset must stay after this switch.
                    leftUpImg.setBackgroundResource(R.mipmap.btn_on1_pre);
                    targetId = 0;
                    break;
                case R.id.left_down_img:
                    leftDownImg.setBackgroundResource(R.mipmap.btn_under_the1_pre);
                    targetId = 1;
                    break;
                case R.id.roll_left_img:
                    rollLeftImg.setBackgroundResource(R.mipmap.btn_left_pre);
                    targetId = 2;
                    break;
                case R.id.roll_right_img:
                    rollRightImg.setBackgroundResource(R.mipmap.btn_right_pre);
                    targetId = 3;
                    break;
                case R.id.pitch_up_img:
                    pitchUpImg.setBackgroundResource(R.mipmap.btn_on2_pre);
                    targetId = 4;
                    break;
                case R.id.pitch_down_img:
                    pitchDownImg.setBackgroundResource(R.mipmap.btn_under_the_pre);
                    targetId = 5;
                    break;
                case R.id.left_up_imgr:
                    leftUpImgRight.setBackgroundResource(R.mipmap.btn_on1_pre);
                    targetId = 0;
                    break;
                case R.id.left_down_imgr:
                    leftDownImgRight.setBackgroundResource(R.mipmap.btn_under_the1_pre);
                    targetId = 1;
                    break;
                case R.id.roll_left_imgr:
                    rollLeftImgRight.setBackgroundResource(R.mipmap.btn_left_pre);
                    targetId = 2;
                    break;
                case R.id.roll_right_imgr:
                    rollRightImgRight.setBackgroundResource(R.mipmap.btn_right_pre);
                    targetId = 3;
                    break;
                case R.id.pitch_up_imgr:
                    pitchUpImgRight.setBackgroundResource(R.mipmap.btn_on2_pre);
                    targetId = 4;
                    break;
                case R.id.pitch_down_imgr:
                    pitchDownImgRight.setBackgroundResource(R.mipmap.btn_under_the_pre);
                    targetId = 5;
                    break;
                default:
                    break;
            }

            // Both motion views map to the same target, so which side was pressed is decided by
            // rightHand inside handleMotionTouch.
            if (targetId == 7) {
                handleMotionTouch(event);
            } else {
                handleRockerTouch(targetId, event, v);
            }

            // Returning true for every action keeps the view as the touch target, so the later
            // MOVE and UP events of a gesture reach this listener.
            return true;
        }
    };

    /**
     * All three constructors run the same sequence; initView must come first because
     * bindImageViews and setupTopRudder look up children of the layout it inflates.
     */
    public ManualView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.initView(context);
        this.bindImageViews();
        setupTopRudder();
    }

    public ManualView(Context context, AttributeSet attributeSet, int defStypeAttr) {
        super(context, attributeSet, defStypeAttr);
        this.context = context;
        this.initView(context);
        this.bindImageViews();
        setupTopRudder();
    }

    public ManualView(Context context) {
        super(context);
        this.context = context;
        this.initView(context);
        this.bindImageViews();
        setupTopRudder();
    }

    /**
     * The top rudder only feeds channel3 from its x value, and only while visible, so in modes
     * that hide it its updates are dropped.
     */
    private void setupTopRudder() {
        topRudder = (LeftRockerBgView) findViewById(R.id.topRudder);
        topRudder.setRudderListener(new ScreenPointListener() {
            @Override
            public void onPointChanged(int paramInt, Point paramPoint) {
                if (topRudder.getVisibility() == View.VISIBLE) {
                    ManualView.this.channel3 = paramPoint.x;
                    ManualView.this.sendControlMessage();
                }
            }
        });
    }

    public boolean getLeftMotionReady() {
        return leftRocker.getMotionReady();
    }

    /**
     * True while external points are being forwarded to the rockers in motion mode.
     */
    public boolean getMotionState() {
        return motionActive;
    }

    public boolean getMsgCallbackState() {
        return msgCallback != null;
    }

    public boolean getRightMotionReady() {
        return rightRocker.getMotionReady();
    }

    /**
     * True if either rocker reports its state as set.
     */
    public boolean getRockerState() {
        return leftRocker.getState() || rightRocker.getState();
    }

    /**
     * Recomputes the cached centre from the new width; halfRockerWidth is taken from the rocker
     * sizes here and again before each rocker move.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = getWidth() / 2;
        halfRockerWidth = leftRocker.getWidth() / 2;
        halfRockerWidth = rightRocker.getWidth() / 2;
    }

    /**
     * Child rockers and the top rudder are told about the focus change directly, and centerX is
     * refreshed because the width may only be known by this point.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        centerX = (getWidth() / 2);
        leftRocker.onWindowFocusChanged(hasWindowFocus);
        rightRocker.onWindowFocusChanged(hasWindowFocus);
        topRudder.onWindowFocusChanged(hasWindowFocus);
    }


    /**
     * Turning classic on clears the other three modes first, which hides both rockers, the hide
     * areas and the motion views, then shows the top rudder and the button layouts for the current
     * hand.
     */
    public void setClassicalMode(boolean paramBoolean) {
        if (paramBoolean) {
            setHiddenMode(false);
            setRockerMode(false);
            setMotionMode(false);
            mode = 0;
            topRudder.setVisibility(View.VISIBLE);
            // Right hand uses the right-hand layout pair; with path drawing on, its right button
            // layout is hidden and leftRocker shown in its place, even though the left path view
            // sits on that side.
            if (rightHand) {
                classicLeftLayout.setVisibility(View.INVISIBLE);
                classicRightLayout.setVisibility(View.GONE);
                rightHandClassicLeftLayout.setVisibility(View.VISIBLE);
                if (drawLineEnabled) {
                    ManualView.this.rightHandClassicRightLayout.setVisibility(View.INVISIBLE);
                    ManualView.this.leftRocker.setVisibility(View.VISIBLE);
                } else {
                    ManualView.this.rightHandClassicRightLayout.setVisibility(View.VISIBLE);
                }
            } else {
                rightHandClassicLeftLayout.setVisibility(View.GONE);
                rightHandClassicRightLayout.setVisibility(View.GONE);
                classicRightLayout.setVisibility(View.VISIBLE);
                classicLeftLayout.setVisibility(View.VISIBLE);
                if (drawLineEnabled) {
                    classicRightLayout.setVisibility(View.INVISIBLE);
                    rightRocker.setVisibility(View.VISIBLE);
                } else {
                    classicRightLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Hides the top rudder and all four button layouts; mode becomes 2 until a calling
            // setter overwrites it.
            topRudder.setVisibility(View.INVISIBLE);
            classicLeftLayout.setVisibility(View.INVISIBLE);
            classicRightLayout.setVisibility(View.GONE);
            rightHandClassicLeftLayout.setVisibility(View.GONE);
            rightHandClassicRightLayout.setVisibility(View.GONE);
            mode = 2;
        }
    }

    /**
     * Enabling shows the path view on the rightHand side's left, or on the right otherwise, and
     * hides the rocker there; disabling hides it again and reapplies the saved mode so that mode's
     * own visibility rules return.
     */
    public void setDrawLineEnable(boolean isDrawLine) {
        if (isDrawLine) {
            drawLineEnabled = true;
            // setRockerMode(true) always sets mode to 2, so the mode in force is kept and put back
            // afterwards.
            int previousMode = mode;
            setRockerMode(true);
            mode = previousMode;
            if (rightHand) {
                leftPathView.setVisibility(VISIBLE);
                leftRocker.setVisibility(View.INVISIBLE);
            } else {
                rightPathView.setVisibility(VISIBLE);
                rightRocker.setVisibility(View.INVISIBLE);
            }
        } else {
            drawLineEnabled = false;
            if (rightHand) {
                leftPathView.stopPlayback();
                leftPathView.setVisibility(INVISIBLE);
            } else {
                rightPathView.stopPlayback();
                rightPathView.setVisibility(INVISIBLE);
            }
            // Both rockers are shown before reapplying the mode; a mode setter that hides them
            // (classic, hidden) hides them again.
            leftRocker.setVisibility(View.VISIBLE);
            rightRocker.setVisibility(View.VISIBLE);

            // Example: path drawing turned on while in hidden mode saves 3, so turning it off
            // calls setHiddenMode(true) and the hide areas come back.
            if (mode == 0) {
                setClassicalMode(true);
            } else if (mode == 1) {
                setMotionMode(true);
            } else if (mode == 2) {
                setRockerMode(true);
            } else if (mode == 3) {
                setHiddenMode(true);
            }
        }
    }

    /**
     * The rocker on the rightHand side gets true and the other false; the argument does not change
     * the result.
     */
    public void applyRockerBackgrounds(boolean hasGun) {
        if (rightHand) {
            rightRocker.setRightHandBackground(true);
            leftRocker.setRightHandBackground(false);
        } else {
            leftRocker.setRightHandBackground(true);
            rightRocker.setRightHandBackground(false);
        }
    }

    /**
     * Hidden mode hides both rockers and shows two touch areas; pressing an area (targets 8 and 9)
     * makes its rocker appear under the finger and follow it until release.
     */
    public void setHiddenMode(boolean hasHidden) {
        if (hasHidden) {
            // These three calls reset mode several times, so mode is set to 3 only after them.
            setRockerMode(false);
            setMotionMode(false);
            setClassicalMode(false);
            mode = 3;
            applyRockerBackgrounds(true);
            topRudder.setVisibility(View.INVISIBLE);
            rightRocker.setVisibility(View.INVISIBLE);
            leftRocker.setVisibility(View.INVISIBLE);
            hideLeftView.setVisibility(View.VISIBLE);
            hideRightView.setVisibility(View.VISIBLE);
            // With path drawing on, the hide area on the path side is hidden and its rocker shown,
            // so the path view keeps that half of the screen.
            if (rightHand) {
                rightRocker.setRightHandBackground(true);
                leftRocker.setRightHandBackground(false);
                if (drawLineEnabled) {
                    hideLeftView.setVisibility(View.INVISIBLE);
                    leftRocker.setVisibility(View.VISIBLE);
                }
            } else {
                rightRocker.setRightHandBackground(false);
                leftRocker.setRightHandBackground(true);
                if (drawLineEnabled) {
                    hideRightView.setVisibility(View.INVISIBLE);
                    rightRocker.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Disabling also hides both rockers and the top rudder, and sets mode to 1; callers
            // that disable before enabling overwrite it.
            topRudder.setVisibility(View.INVISIBLE);
            rightRocker.setVisibility(View.INVISIBLE);
            leftRocker.setVisibility(View.INVISIBLE);
            hideLeftView.setVisibility(View.GONE);
            hideRightView.setVisibility(View.GONE);
            mode = 1;
        }
    }

    /**
     * Only the rocker on the rightHand side is told to hold.
     */
    public void setHold(boolean hold) {
        if (rightHand) {
            rightRocker.setHold(hold);
        } else {
            leftRocker.setHold(hold);
        }
    }

    /**
     * Outside motion mode the point always moves the left rocker; in motion mode only while
     * motionActive, which a press on the motion view or setMotionState(false) turns on.
     */
    public void setLeftRudderPoint(Point paramPoint) {
        if (motionMode) {
            if (motionActive) {
                leftRocker.setCtrlPoint(paramPoint);
            }
        } else {
            leftRocker.setCtrlPoint(paramPoint);
        }
    }

    /**
     * Stores the mode without changing any view; it takes effect when setDrawLineEnable(false)
     * reapplies it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * motionMode is set before the other setters run; none of them calls setMotionMode, so the
     * flag survives, while classic, hidden and rocker modes clear it through setMotionMode(false).
     */
    public void setMotionMode(boolean paramBoolean) {
        motionMode = paramBoolean;
        if (paramBoolean) {
            setHiddenMode(false);
            setRockerMode(false);
            setClassicalMode(false);
            mode = 1;
            applyRockerBackgrounds(false);
            topRudder.setVisibility(View.VISIBLE);
            rightRocker.setVisibility(View.VISIBLE);
            leftRocker.setVisibility(View.VISIBLE);
            // The motion background goes on the rightHand rocker and the press view on the other
            // side, which is hidden while path drawing uses that side.
            if (rightHand) {
                rightRocker.setMotionBackground(true);
                leftRocker.setMotionBackground(false);
                rightMotionView.setVisibility(View.GONE);
                if (!drawLineEnabled) {
                    leftMotionView.setVisibility(View.VISIBLE);
                } else {
                    leftMotionView.setVisibility(View.GONE);
                }
            } else {
                leftRocker.setMotionBackground(true);
                rightRocker.setMotionBackground(false);
                leftMotionView.setVisibility(View.GONE);
                if (!drawLineEnabled) {
                    rightMotionView.setVisibility(View.VISIBLE);
                } else {
                    rightMotionView.setVisibility(View.GONE);
                }
            }
        } else {
            // Leaving motion mode hides the top rudder, removes both motion backgrounds and press
            // views, and sets mode to 2.
            topRudder.setVisibility(View.INVISIBLE);
            leftRocker.setMotionBackground(false);
            rightRocker.setMotionBackground(false);
            leftMotionView.setVisibility(View.GONE);
            rightMotionView.setVisibility(View.GONE);
            mode = 2;
        }
    }

    /**
     * Same steps as setMotionMode except that the top rudder's visibility is never changed, so it
     * keeps whatever the previous setters left.
     */
    public void setMotionModeN(boolean paramBoolean) {
        motionMode = paramBoolean;
        if (paramBoolean) {
            setHiddenMode(false);
            setRockerMode(false);
            setClassicalMode(false);
            mode = 1;
            applyRockerBackgrounds(false);
            rightRocker.setVisibility(View.VISIBLE);
            leftRocker.setVisibility(View.VISIBLE);
            if (rightHand) {
                rightRocker.setMotionBackground(true);
                leftRocker.setMotionBackground(false);
                rightMotionView.setVisibility(View.GONE);
                if (!drawLineEnabled) {
                    leftMotionView.setVisibility(View.VISIBLE);
                } else {
                    leftMotionView.setVisibility(View.GONE);
                }
            } else {
                leftRocker.setMotionBackground(true);
                rightRocker.setMotionBackground(false);
                leftMotionView.setVisibility(View.GONE);
                if (!drawLineEnabled) {
                    rightMotionView.setVisibility(View.VISIBLE);
                } else {
                    rightMotionView.setVisibility(View.GONE);
                }
            }
        } else {
            leftRocker.setMotionBackground(false);
            rightRocker.setMotionBackground(false);
            leftMotionView.setVisibility(View.GONE);
            rightMotionView.setVisibility(View.GONE);
            mode = 2;
        }
    }

    /**
     * Passing true lets the motion view toggle forwarding and starts it off; passing false turns
     * forwarding on and stops the motion view from changing it.
     */
    public void setMotionState(boolean paramBoolean) {
        motionStateEnabled = paramBoolean;
        if (paramBoolean) {
            motionActive = false;
        } else {
            motionActive = true;
        }
    }

    public void setMsgCallback(MessageHandlerCallback paramHandlerCallback) {
        msgCallback = paramHandlerCallback;
    }

    /**
     * Only stores the flag; the layout changes on the next mode setter call.
     */
    public void setRight(boolean hand) {
        rightHand = hand;
    }

    /**
     * Same gating as setLeftRudderPoint, applied to the right rocker.
     */
    public void setRightRudderPoint(Point paramPoint) {
        if (motionMode) {
            if (motionActive) {
                rightRocker.setCtrlPoint(paramPoint);
            }
        } else {
            rightRocker.setCtrlPoint(paramPoint);
        }
    }

    /**
     * Sets mode to 2 first and again through the disable calls, then shows both rockers without
     * the top rudder.
     */
    public void setRockerMode(boolean hasRocker) {
        if (hasRocker) {
            mode = 2;
            setHiddenMode(false);
            setClassicalMode(false);
            setMotionMode(false);
            applyRockerBackgrounds(true);
            topRudder.setVisibility(View.INVISIBLE);
            rightRocker.setVisibility(View.VISIBLE);
            leftRocker.setVisibility(View.VISIBLE);
            if (rightHand) {
                rightRocker.setRightHandBackground(true);
                leftRocker.setRightHandBackground(false);
            } else {
                rightRocker.setRightHandBackground(false);
                leftRocker.setRightHandBackground(true);
            }
        } else {
            // Disabling hides both rockers and the top rudder and clears both hand backgrounds.
            topRudder.setVisibility(View.INVISIBLE);
            rightRocker.setVisibility(View.INVISIBLE);
            leftRocker.setVisibility(View.INVISIBLE);
            rightRocker.setRightHandBackground(false);
            leftRocker.setRightHandBackground(false);
            mode = 2;
        }
    }

    /**
     * The rocker on the rightHand side is passed true as its first argument and the other rocker
     * false.
     */
    public void setSingleChannalMode(boolean enabled) {
        rightRocker.setBackgroundMode(rightHand, enabled);
        leftRocker.setBackgroundMode(!rightHand, enabled);
    }

    /**
     * Rockers and rudder always receive 2; only the byte pair used by the roll and pitch buttons
     * follows the argument, and values other than 0, 1 or 2 keep the previous pair.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
        this.leftRocker.setSpeed(2);
        this.rightRocker.setSpeed(2);
        this.topRudder.setSpeed(2);
        if (this.speed == 0) {
            this.upperValue = (byte) 0xA5;
            this.lowerValue = (byte) 0x55;
            return;
        }
        // Example: at speed 1 roll right sets channel1 to 0xC0 & 0xFF = 192 and roll left to 0x40
        // = 64, against 128 at rest.
        if (this.speed == 1) {
            this.upperValue = (byte) 0xC0;
            this.lowerValue = (byte) 0x40;
            return;
        }
        if (this.speed == 2) {
            this.upperValue = (byte) 0xFF;
            this.lowerValue = (byte) 0x00;
        }
    }

    /**
     * Does nothing without a callback; otherwise packs all four current channel values, not just
     * the one that changed.
     */
    private void sendControlMessage() {
        if (msgCallback != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("Channel1", channel1);
            bundle.putInt("Channel2", channel2);
            bundle.putInt("Channel3", channel3);
            bundle.putInt("Channel4", channel4);
            // Control messages carry this what value and go through onMessage; resets use the same
            // numeric value (131078 is 0x20006) but go through onReset.
            message.what = 0x20006;
            message.setData(bundle);
            msgCallback.onMessage(message);
        }
    }

    /**
     * Found in bindImageViews; the four layouts are toggled by setClassicalMode and the twelve
     * images are the press buttons for the two hand layouts.
     */
    RelativeLayout classicLeftLayout, classicRightLayout, rightHandClassicLeftLayout, rightHandClassicRightLayout;
    ImageView leftUpImg, leftDownImg, rollLeftImg, rollRightImg, pitchUpImg, pitchDownImg;
    ImageView leftUpImgRight, leftDownImgRight, rollLeftImgRight, rollRightImgRight, pitchUpImgRight, pitchDownImgRight;

    /**
     * Each image gets the shared touchListener, whose switch on view id decides the channel it
     * drives.
     */
    private void bindImageViews() {
        classicLeftLayout = (RelativeLayout) findViewById(R.id.classic_left_layout);
        classicRightLayout = (RelativeLayout) findViewById(R.id.classic_right_layout);
        rightHandClassicLeftLayout = (RelativeLayout) findViewById(R.id.righthand_classic_left_layout);
        rightHandClassicRightLayout = (RelativeLayout) findViewById(R.id.righthand_classic_right_layout);

        leftUpImg = (ImageView) findViewById(R.id.left_up_img);
        leftDownImg = (ImageView) findViewById(R.id.left_down_img);
        rollLeftImg = (ImageView) findViewById(R.id.roll_left_img);
        rollRightImg = (ImageView) findViewById(R.id.roll_right_img);
        pitchUpImg = (ImageView) findViewById(R.id.pitch_up_img);
        pitchDownImg = (ImageView) findViewById(R.id.pitch_down_img);

        leftUpImgRight = (ImageView) findViewById(R.id.left_up_imgr);
        leftDownImgRight = (ImageView) findViewById(R.id.left_down_imgr);
        rollLeftImgRight = (ImageView) findViewById(R.id.roll_left_imgr);
        rollRightImgRight = (ImageView) findViewById(R.id.roll_right_imgr);
        pitchUpImgRight = (ImageView) findViewById(R.id.pitch_up_imgr);
        pitchDownImgRight = (ImageView) findViewById(R.id.pitch_down_imgr);

        leftUpImg.setOnTouchListener(touchListener);
        leftDownImg.setOnTouchListener(touchListener);
        rollLeftImg.setOnTouchListener(touchListener);
        rollRightImg.setOnTouchListener(touchListener);
        pitchUpImg.setOnTouchListener(touchListener);
        pitchDownImg.setOnTouchListener(touchListener);

        leftUpImgRight.setOnTouchListener(touchListener);
        leftDownImgRight.setOnTouchListener(touchListener);
        rollLeftImgRight.setOnTouchListener(touchListener);
        rollRightImgRight.setOnTouchListener(touchListener);
        pitchUpImgRight.setOnTouchListener(touchListener);
        pitchDownImgRight.setOnTouchListener(touchListener);

    }

    /**
     * Sends an empty bundle through onReset, so the receiver gets no channel values with a
     * release.
     */
    private void sendEmptyControlMessage() {
        if (msgCallback != null) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            message.what = 131078;
            message.setData(bundle);
            msgCallback.onReset(message);
        }
    }

    /**
     * Inflates the layout into this view, then wires both path views to rudderListener and both
     * rockers to listeners that write a channel pair.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_rx_manual, this);
        leftPathView = (PathView) findViewById(R.id.rocker_left_pathview);
        rightPathView = (PathView) findViewById(R.id.rocker_right_pathview);
        leftPathView.setRudderListener(rudderListener);
        rightPathView.setRudderListener(rudderListener);
        hideLeftView = findViewById(R.id.hide_left);
        hideRightView = findViewById(R.id.hide_right);
        leftMotionView = findViewById(R.id.leftmotion_press);
        rightMotionView = findViewById(R.id.rightmotion_press);
        leftRocker = (RockerBgView) findViewById(R.id.leftRudder);
        rightRocker = (RockerBgView) findViewById(R.id.rightRudder);
        // Right hand sends the left rocker to channels 1 and 2, otherwise to 3 and 4; the right
        // rocker below takes the other pair, so each pair has one source.
        leftRocker.setRudderListener(new ScreenPointListener() {

            @Override
            public void onPointChanged(int paramInt, Point paramPoint) {
                if (ManualView.this.rightHand) {
                    ManualView.this.channel1 = paramPoint.x;
                    ManualView.this.channel2 = paramPoint.y;
                } else {
                    ManualView.this.channel3 = paramPoint.x;
                    ManualView.this.channel4 = paramPoint.y;
                }
                ManualView.this.sendControlMessage();
            }
        });
        rightRocker.setRudderListener(new ScreenPointListener() {

            @Override
            public void onPointChanged(int paramInt, Point paramPoint) {
                if (ManualView.this.rightHand) {
                    ManualView.this.channel3 = paramPoint.x;
                    ManualView.this.channel4 = paramPoint.y;
                } else {
                    ManualView.this.channel1 = paramPoint.x;
                    ManualView.this.channel2 = paramPoint.y;
                }
                ManualView.this.sendControlMessage();
            }
        });
        // Motion views and hide areas share the button listener; their ids route them to
        // handleMotionTouch or to targets 8 and 9.
        leftMotionView.setOnTouchListener(touchListener);
        rightMotionView.setOnTouchListener(touchListener);
        hideLeftView.setOnTouchListener(touchListener);
        hideRightView.setOnTouchListener(touchListener);
    }

    /**
     * Shared by both path views and writes channels 1 and 2 whichever side is in use.
     */
    ScreenPointListener rudderListener = new ScreenPointListener() {
        @Override
        public void onPointChanged(int paramInt, Point paramPoint) {
            Logger.info("Manual", "roker的x = " + paramPoint.x + " ,y = " + paramPoint.y);
            // An event code 0 recentres channels 1 and 2 to 128, 1 copies the point, and any other
            // code changes nothing and sends nothing.
            if (paramInt == 0) {
                ManualView.this.channel1 = 128;
                ManualView.this.channel2 = 128;
                ManualView.this.sendControlMessage();
            } else if (paramInt == 1) {
                ManualView.this.channel1 = paramPoint.x;
                ManualView.this.channel2 = paramPoint.y;
                ManualView.this.sendControlMessage();
            }
        }
    };
    public boolean isRightHand() {
        return rightHand;
    }

    /**
     * Handles press and release on the motion view; other actions such as MOVE are ignored.
     */
    private void handleMotionTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (motionStateEnabled) {
                    motionActive = true;
                }
                break;

            // On release a reset is sent and the rocker on the motion view's side is put back to
            // 128,128 so the display matches the reset channels.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (motionStateEnabled) {
                    motionActive = false;
                }
                sendEmptyControlMessage();
                if (rightHand) {
                    leftRocker.setCtrlPoint(new Point(128, 128));
                } else {
                    rightRocker.setCtrlPoint(new Point(128, 128));
                }
                break;
        }
    }

    /**
     * Places the rocker centred on the touch, shifted right by centerX; example with half width
     * 100, centerX 540 and touch (50, 300) gives left 490, top 200, right 690, bottom 400.
     */
    private void moveRightRocker(float x, float y) {
        halfRockerWidth = rightRocker.getWidth() / 2;
        rightRocker.layout((int) x - halfRockerWidth + centerX, (int) y - halfRockerWidth,
                (int) x + halfRockerWidth + centerX, (int) y + halfRockerWidth);
        rightRocker.postInvalidate();
        postInvalidate();
    }

    /**
     * Presses set fixed channel values and send them, releases set them back to 128 and send a
     * reset, and moves only matter for the two hide areas.
     */
    private void handleRockerTouch(int targetId, MotionEvent event, View view) {
        switch (event.getAction()) {
            // A control message is sent on every press, even for targets that changed no channel.
            case MotionEvent.ACTION_DOWN:
                switch (targetId) {
                    case 0: // left up
                        channel4 = 0xFF;
                        break;
                    case 1: // left down
                        channel4 = 0x00;
                        break;
                    case 2: // roll left
                        // Masking undoes sign extension: (byte) 0xFF is -1 as an int but -1 & 0xFF
                        // is 255.
                        channel1 = lowerValue & 0xFF;
                        break;
                    case 3: // roll right
                        channel1 = upperValue & 0xFF;
                        break;
                    case 4: // pitch up
                        channel2 = upperValue & 0xFF;
                        break;
                    case 5: // pitch down
                        channel2 = lowerValue & 0xFF;
                        break;
                    // The rocker is made visible and laid out under the finger before the drag
                    // offset is taken, so the offset uses that rocker's current half width.
                    case 8: // left rocker touch
                        activeTouchCount++;
                        leftRocker.setVisibility(View.VISIBLE);
                        moveLeftRocker(event.getX(), event.getY());
                        // Example: half width 100 and press at (300, 400) gives offset (200, 300);
                        // a move to (320, 410) then passes (120, 110) to moveRocker, 20 right and
                        // 10 down from its centre.
                        leftDragOffsetX = event.getX() - halfRockerWidth;
                        leftDragOffsetY = event.getY() - halfRockerWidth;
                        break;
                    case 9: // right rocker touch
                        activeTouchCount++;
                        rightRocker.setVisibility(View.VISIBLE);
                        moveRightRocker(event.getX(), event.getY());
                        rightDragOffsetX = event.getX() - halfRockerWidth;
                        rightDragOffsetY = event.getY() - halfRockerWidth;
                        break;
                    default:
                        break;
                }
                sendControlMessage();
                break;

            // Every release, whatever the target, ends by returning all twelve button images to
            // idle, which also undoes the pressed image the listener set for this same UP event.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                switch (targetId) {
                    case 0: // left up
                    case 1: // left down
                        channel4 = 128;
                        sendEmptyControlMessage();
                        break;
                    case 2: // roll left
                    case 3: // roll right
                        channel1 = 128;
                        sendEmptyControlMessage();
                        break;
                    case 4: // pitch up
                    case 5: // pitch down
                        channel2 = 128;
                        sendEmptyControlMessage();
                        break;
                    // The rocker is hidden again and reset to 128,128, and sendCenter is called on
                    // it, before the reset message is sent.
                    case 8: // left rocker release
                        activeTouchCount--;
                        leftRocker.setVisibility(View.INVISIBLE);
                        // bringToFront only runs when no hide area is still held, so a second
                        // finger's rocker is not covered.
                        if (activeTouchCount == 0) {
                            view.bringToFront();
                        }
                        leftRocker.setCtrlPoint(new Point(128, 128));
                        leftRocker.sendCenter();
                        sendEmptyControlMessage();
                        break;
                    case 9: // right rocker release
                        activeTouchCount--;
                        rightRocker.setVisibility(View.INVISIBLE);
                        if (activeTouchCount == 0) {
                            view.bringToFront();
                        }
                        rightRocker.setCtrlPoint(new Point(128, 128));
                        rightRocker.sendCenter();
                        sendEmptyControlMessage();
                        break;
                    default:
                        break;
                }
                // Reset buttons to idle state
                leftUpImg.setBackgroundResource(R.mipmap.btn_on1);
                leftDownImg.setBackgroundResource(R.mipmap.btn_under_the1);
                rollLeftImg.setBackgroundResource(R.mipmap.btn_left);
                rollRightImg.setBackgroundResource(R.mipmap.btn_right);
                pitchUpImg.setBackgroundResource(R.mipmap.btn_on2);
                pitchDownImg.setBackgroundResource(R.mipmap.btn_under_the);
                leftUpImgRight.setBackgroundResource(R.mipmap.btn_on1);
                leftDownImgRight.setBackgroundResource(R.mipmap.btn_under_the1);
                rollLeftImgRight.setBackgroundResource(R.mipmap.btn_left);
                rollRightImgRight.setBackgroundResource(R.mipmap.btn_right);
                pitchUpImgRight.setBackgroundResource(R.mipmap.btn_on2);
                pitchDownImgRight.setBackgroundResource(R.mipmap.btn_under_the);
                break;

            // Only the hide areas track movement; buttons keep their value until released.
            case MotionEvent.ACTION_MOVE:
                if (targetId == 8) { // left rocker move
                    leftRocker.moveRocker(
                            event.getX() - leftDragOffsetX,
                            event.getY() - leftDragOffsetY);
                } else if (targetId == 9) { // right rocker move
                    rightRocker.moveRocker(
                            event.getX() - rightDragOffsetX,
                            event.getY() - rightDragOffsetY);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Lays the rocker out centred on the touch point in its parent's coordinates with no
     * horizontal shift, unlike moveRightRocker.
     */
    private void moveLeftRocker(float x, float y) {
        halfRockerWidth = leftRocker.getWidth() / 2;
        leftRocker.layout(
                (int) x - halfRockerWidth,
                (int) y - halfRockerWidth,
                (int) x + halfRockerWidth,
                (int) y + halfRockerWidth);
        leftRocker.postInvalidate();
        postInvalidate();
    }
}
