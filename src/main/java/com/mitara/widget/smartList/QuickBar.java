/*
 * Draws a column of 27 index letters and lets the user pick one by touch or drag the whole view
 * sideways between two X positions. dispatchTouchEvent handles every touch itself. At rest (mState
 * 3), a touch picks a letter by row. Dragging left moves the view through quickbarMoveing (state
 * 1), and on release it animates to mEndingX (STATE_ENDING) or back to mStartingX. In the ending
 * position, touches map to a 3-column by 9-row grid, and letterChanged selects the cell's letter
 * on release and slides back. The listener's return value decides whether choose is updated.
 */
package com.mitara.widget.smartList;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mitara.music.R;

public class QuickBar extends View {
  String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
         "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"
  };

  /**
   * Index of the highlighted letter, or -1 for none; onDraw uses it to pick colours and to draw
   * the highlight bitmap.
   */
  int choose = -1;
  Paint paint = new Paint();
  boolean showBkg = false;

  /**
   * Offset between the finger's raw X and the view's left edge at touch-down, subtracted while
   * dragging so the view does not jump under the finger.
   */
  private float mMissX = 0;

  private float mTouchX = 0;
  private float mx = 0;
  private float mTouchY = 0;
  public static final int STATE_ENDING = 0x004;

  /**
   * 3 while resting at mStartingX, 1 while being dragged, and STATE_ENDING once it has moved to
   * mEndingX.
   */
  private int mState = 0x003;

  private float mLastX = 0;
  private float mNowX = 0;

  private int mWidth;
  private int mMeasuredHeight = 0;
  private int mScreenWidth;
  private NinePatchDrawable mBg;
  private NinePatchDrawable mBgDown;
  private Rect mBounds;
  private int mHighLightX;
  private int mHighLightY;
  private int mIconMeX;
  private int mIconMeY;
  private int mFontY;
  private Bitmap mHighLight;
  private Bitmap mIconMeNor;
  private Bitmap mIconMeHolder;
  private Bitmap mIconMeTouched;

  private float mSingleWidht;
  private float mSingleHeight;
  private int mQuickBarWidth;
  private int mQuickbarFontX;
  private int mQiuckbarFontSize;
  private int mQuickBarX;
  private float mEndingX;
  public int mStartingX;
  private final int mDuration = 200;//ms

  private boolean mIsToStartingAnimationing = false;
  private boolean mIsToEndingAnimationing = false;
  /**
   * Set once the finger moves to a grid cell other than the touch-down cell; a release after that
   * selects nothing.
   */
  boolean mIsStateChanged = true;
  boolean mIsDrawDownBg = false;
  int mStateActionDown;

  int mStartIndex = -1;
  int mMoveIndex = -1;
  private float mDrawTouchX;
  private float mDrawTouchY;

  public QuickBar(Context context) {
    super(context);
  }

  /**
   * Only this constructor reads the layout integers and decodes the drawables and bitmaps; the
   * other two leave them unset.
   */
  public QuickBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    mStartingX = getResources().getInteger(R.integer.quickbar_starting_x);
    mWidth = getResources().getInteger(R.integer.quickbartable_width);
    mScreenWidth = getResources().getInteger(R.integer.screen_width);
    mQuickBarWidth = getResources().getInteger(R.integer.quickbar_width);
    mQiuckbarFontSize = getResources().getInteger(R.integer.quickbar_font_size);
    mQuickbarFontX = getResources().getInteger(R.integer.quickbar_font_x);

    // The ending X puts the right edge of an mWidth-wide view at the screen width. The area right
    // of the letter strip is split into three columns with integer division, for example (300 -
    // 60) / 3 = 80.
    mEndingX = mScreenWidth - mWidth;
    mSingleWidht = (mWidth - mQuickBarWidth) / 3;
    mHighLightX = getResources().getInteger(R.integer.quickbar_highlight_x);
    mHighLightY = getResources().getInteger(R.integer.quickbar_highlight_y);
    mIconMeX = getResources().getInteger(R.integer.quickbar_iconme_x);
    mIconMeY = getResources().getInteger(R.integer.quickbar_iconme_y);
    mFontY = getResources().getInteger(R.integer.quickbar_font_y);
    mQuickBarX = getResources().getInteger(R.integer.quickbar_x);


    mBg = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.quickbar_bg);
    mBgDown =
     (NinePatchDrawable) context.getResources().getDrawable(R.drawable.quickbar_bg_down);
    mHighLight =
     BitmapFactory.decodeResource(context.getResources(), R.drawable.quickbar_highlight);
    mIconMeNor =
     BitmapFactory.decodeResource(context.getResources(), R.drawable.quickbar_me_nor);
    mIconMeHolder =
     BitmapFactory.decodeResource(context.getResources(), R.drawable.quickbar_me_holder);
    mIconMeTouched =
     BitmapFactory.decodeResource(context.getResources(), R.drawable.quikcbar_me_touch);
    this.setX(mStartingX);
    if (this.getResources().getInteger(R.integer.screen_width) == 720) {
        this.setY(-1);
    }
  }

  public QuickBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.mMeasuredHeight = measureHeight(heightMeasureSpec);
    // Bounds are built from the first measured height only and reused after that.
    if (mBounds == null) {
      mBounds = new Rect(0, 0, getResources().getInteger(R.integer.quickbartable_width),
       this.mMeasuredHeight);
    }
    // Nine rows of integer height; when the height divides evenly, the row is shrunk by one. For
    // example, 900 gives 100 and then 99, while 905 keeps 100. The rows then leave a few pixels at
    // the bottom, which drawTouchBg folds into the last row.
    mSingleHeight = mMeasuredHeight / 9;
    if (mSingleHeight * 9 >= mMeasuredHeight) {
        mSingleHeight--;
    }

    if (this.getResources().getInteger(R.integer.screen_width) == 720) {
        mSingleHeight++;
    }
    mBg.setBounds(mBounds);
    mBgDown.setBounds(mBounds);
  }

  private int measureHeight(int measureSpec) {
    int result;
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    if (specMode == MeasureSpec.AT_MOST) {
      result = specSize;
    } else if (specMode == MeasureSpec.EXACTLY) {
      result = specSize;
    } else {
      // UNSPECIFIED mode measures to zero height.
      result = 0;
    }
    return result;
  }

  /**
   * A running slide back to start counts as starting even before the end callback resets mState to
   * 3.
   */
  public boolean isStateStarting() {
    return mIsToStartingAnimationing ? mIsToStartingAnimationing : mState == 3;
  }

  public boolean isAnimationing() {
    return mIsToEndingAnimationing || mIsToStartingAnimationing;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int height = getMeasuredHeight();
    if (showBkg) {
        mBg.draw(canvas);
    }
    // Letters share the height evenly; the paint.reset at the end of each pass keeps the white and
    // bold highlight settings from leaking into the next letter.
    int singleHeight = height / letters.length;
    for (int i = 0; i < letters.length; i++) {
      if (choose != -1) {
        paint.setColor(Color.parseColor("#828591"));
      } else {
        paint.setColor(Color.parseColor("#4c040d1e"));
      }
      paint.setTypeface(Typeface.DEFAULT_BOLD);
      paint.setTextSize(mQiuckbarFontSize);
      paint.setAntiAlias(true);
      float xPos = (mQuickbarFontX - paint.measureText(letters[i]) / 2);
      float yPos = singleHeight * i + singleHeight / 2;
      if (i == choose) {
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        canvas.drawBitmap(mHighLight, mHighLightX, yPos - mHighLightY, null);
      }

      canvas.drawText(letters[i], xPos, mFontY + yPos, paint);
      paint.reset();
    }
    // save and restore keep the clip set by drawTouchBg within this call.
    canvas.save();
    if(showBkg && mIsDrawDownBg){
      this.drawTouchBg(canvas);
    }
    canvas.restore();
  }

  /**
   * Returns a 1-based cell number, column + row × 3, or -1 left of the letter strip. Example: x
   * 200 with a 60 strip and 80-wide columns gives (140 / 80) + 1 = 2, and y 250 with 99-high rows
   * gives row 2, so the result is 2 + 6 = 8.
   */
  private int getIndex(float x, float y) {
    int index = -1;
    if (x < this.mQuickBarWidth) {
      index = -1;
    } else {
      float tempx = x - this.mQuickBarWidth;
      int position = (int) (((tempx) / mSingleWidht) + 1) + ((int) (y / mSingleHeight)) * 3;
      index = position;
    }
    return index;
  }

  /**
   * Clips the canvas to the touched cell so only that cell shows the pressed background. A touch
   * at the right edge or below the nine rows is clamped to the last column or row, and the last
   * row reaches the measured height to cover the leftover pixels.
   */
  private void drawTouchBg(Canvas canvas){
    if(mDrawTouchX <= mQuickBarWidth){
      return;
    }
    int i = (int) ((mDrawTouchX - mQuickBarWidth) / mSingleWidht);
    int j = (int) (mDrawTouchY / mSingleHeight);
    if(i == 3) i--;
    if(j < 8){
      canvas.clipRect(new Rect(mQuickBarWidth + (int)(i * mSingleWidht),
       (int)( j * mSingleHeight), mQuickBarWidth + (int)((i + 1) * mSingleWidht),
       (int)((j + 1) * mSingleHeight)));
    }else{
      if(j == 9) j--;
      canvas.clipRect(new Rect(mQuickBarWidth + (int)(i * mSingleWidht), (int)( j * mSingleHeight),
       mQuickBarWidth + (int)((i + 1) * mSingleWidht), mMeasuredHeight));
    }
    mBgDown.draw(canvas);
  }

  /**
   * Handles every touch and always returns true without calling super, so onTouchEvent and touch
   * listeners are not reached through this view's dispatch.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    int action = event.getAction();
    final float y = event.getY();
    // Raw screen X drives the drag because the view's own X changes as it moves; local X and Y are
    // kept for cell and letter lookup.
    final float x = event.getRawX();
    mDrawTouchX = event.getX();
    mDrawTouchY = y;
    final int oldChoose = choose;
    final OnTouchingLetterChangedListener listener = mListener;
    // Row in the single-column layout, for example y 100 on a 540 px view gives 100 / 540 × 27 =
    // 5, which is letter F.
    final int c = (int) (y / getHeight() * letters.length);
    this.invalidate();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        mTouchX = x;
        mx = event.getX();
        mTouchY = y;
        mLastX = x;
        mNowX = x;
        mStartIndex = getIndex(mDrawTouchX, mDrawTouchY);
        mIsStateChanged = false;
        mIsDrawDownBg = true;
        mStateActionDown = mState;
        // From the ending position, the finger's offset from mEndingX is kept so the drag starts
        // where the view already sits.
        if (mState == STATE_ENDING) {
          mMissX = mTouchX - mEndingX;
        }
        if (mState == 0x003) {
          mMissX = 0;
          showBkg = true;
          if (oldChoose != c && listener != null) {
            if (c >= 0 && c < letters.length) {
              if (listener.onTouchingLetterChanged(letters[c])) {
                choose = c;
                showBkg = true;
                invalidate();
              }
            }
          }
        }

        break;
      case MotionEvent.ACTION_MOVE:
        mLastX = mNowX;
        mNowX = x;
        mMoveIndex = getIndex(mDrawTouchX, mDrawTouchY);
        if(!mIsStateChanged && mMoveIndex != mStartIndex){
          mIsStateChanged = true;
          mIsDrawDownBg = false;
        }
        if (mState == 0x003 || mState == 0x006) {
          // At rest, a drag begins only once the finger crosses left of mStartingX.
          if (x < this.mStartingX) {
            this.mState = 0x001;
            quickbarMoveing(x, mMissX);
          }
        } else if (mState == STATE_ENDING) {
          // From the ending position, a drag starts only on a rightward step of more than 5 px
          // between two events, with the previous X right of mEndingX.
          if ((mNowX - mLastX) > 5 && mLastX > mEndingX) {
            this.mState = 0x001;
            quickbarMoveing(x, mMissX);
          }
        } else if (mState == 0x001) {
          quickbarMoveing(x, mMissX);
        }

        // While ending or dragging with the view left of the screen width minus 100, moves do not
        // change the letter.
        if ((mState == STATE_ENDING || mState == 0x001) && this.getX() <= mScreenWidth - 100) {
        } else {
          if (oldChoose != c && listener != null) {
            if (c >= 0 && c < letters.length) {
              if (listener.onTouchingLetterChanged(letters[c])) {
                choose = c;
                showBkg = true;
                invalidate();
              }
            }
          }
        }

        break;

      case MotionEvent.ACTION_UP:
        // getIndex is 1-based; this turns the touch-down cell into a 0-based letter index for
        // letterChanged.
        mStartIndex--;
        letterChanged(mStateActionDown , this.mState, event.getX(), mStartIndex,
                listener, mIsStateChanged);
        mMissX = 0;
        if (this.mState == 0x003) {
          showBkg = false;
          choose = -1;
          invalidate();
        } else if (this.mState == 0x001) {
          mIsDrawDownBg = false;
          invalidate();
          float enddistanceX =  mNowX - mLastX;
          // A release after a leftward or still last step, with the view left of the screen width
          // minus mQuickBarX, settles at the ending position; otherwise the view slides back.
          if (enddistanceX <= 0 && this.getX() < mScreenWidth - mQuickBarX) {
            animationingToEnding();
          } else {
            animationingToStarting();
          }
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        mMissX = 0;
        mIsDrawDownBg = false;
        if (this.mState == 0x003) {
          showBkg = false;
          choose = -1;
          invalidate();
        } else if (this.mState == 0x001) {
          invalidate();
          // A cancelled drag always returns to the starting position.
          animationingToStarting();
        }
        break;

      default:
        break;
    }
    return true;
  }

  /**
   * mState becomes STATE_ENDING as soon as the animation starts, not when it ends; isAnimationing
   * covers the gap through mIsToEndingAnimationing.
   */
  private void animationingToEnding() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        animate().translationX(mEndingX).setDuration(mDuration)
         .setListener(new Animator.AnimatorListener() {

             @Override
             public void onAnimationStart(Animator arg0) {
                 mIsToEndingAnimationing = true;
             }

             @Override
             public void onAnimationRepeat(Animator arg0) {
             }

             @Override
             public void onAnimationEnd(Animator arg0) {
                 mIsToEndingAnimationing = false;
             }

             @Override
             public void onAnimationCancel(Animator arg0) {
                 mIsToEndingAnimationing = false;
             }
         }).start();
        mState = STATE_ENDING;
      }
    }, 0);
  }

  public void showQuickBarBg(boolean showBackground) {
    this.showBkg = showBackground;
    this.invalidate();
  }

  /**
   * Places the view at the finger minus mMissX, clamped between mEndingX and mStartingX; reaching
   * either bound also sets mState. Example: with bounds 420..600, x 500 and missX 20 put the view
   * at 480 and keep the current state.
   */
  private void quickbarMoveing(float x, float missX) {
    if (!showBkg) {
        showBkg = true;
    }
    if (x - missX >= mStartingX) {
        this.setX(mStartingX);
        invalidate();
        mState = 3;
    } else if ((x - missX) <= mEndingX) {
        this.setX(mEndingX);
        invalidate();
        mState = STATE_ENDING;
    } else if ((x - missX) > mEndingX) {
        setX(x - missX);
        invalidate();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    return super.onTouchEvent(event);
  }

  OnTouchingLetterChangedListener mListener;

  public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
    this.mListener = listener;
  }

  public static interface OnTouchingLetterChangedListener {
    public boolean onTouchingLetterChanged(String letter);
  }

  /**
   * Acts only when the finger stayed in its touch-down cell, lifted right of the letter strip, and
   * the bar was in the ending position at both down and up. Index 27, one past the letters, just
   * slides back. Any other valid cell except # is offered to the listener before the bar slides
   * back. With a null listener, that branch does nothing.
   */
  private void letterChanged(int statedown, int state, float endx, int index,
            OnTouchingLetterChangedListener listener, boolean isstatechanged){
    if(isstatechanged){
      mIsDrawDownBg = false;
      invalidate();
      return;
    }

    if(endx < mQuickBarWidth){
      return;
    }

    if(statedown == STATE_ENDING && state == STATE_ENDING){
        if(index == 27){
            float maxhead = endx - mQuickBarWidth;
            animationingToStarting();
        }else{
            if(listener != null){
              if(index >= 0 && index < letters.length && !letters[index].equals("#")){
                  if (listener.onTouchingLetterChanged(letters[index])) {
                      choose = index;
                      invalidate();
                  }
                  animationingToStarting();
                }else{
                  animationingToStarting();
                }
            }
        }
    }else{
      invalidate();
    }
  }

  public int getState(){
      return mState;
  }

  /**
   * Animates the x property from the current X to mStartingX. Ending or cancelling resets the
   * selection, the touch flags and mState to 3, so the next touch starts from the resting state.
   */
  public void animationingToStarting() {
    AnimatorSet animatorSet = new AnimatorSet();
    PropertyValuesHolder pvhX =
     PropertyValuesHolder.ofFloat("x", getX(), mStartingX);

    Animator slideAnimator = ObjectAnimator
     .ofPropertyValuesHolder(this, pvhX);
    animatorSet.play(slideAnimator);
    animatorSet.setDuration(mDuration);
    animatorSet.addListener(new Animator.AnimatorListener() {

    @Override
    public void onAnimationStart(Animator arg0) {
        mIsToStartingAnimationing = true;
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {

    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        showBkg = false;
        mIsToStartingAnimationing = false;
        mIsStateChanged = false;
        choose = -1;
        mState = 3;
        mIsDrawDownBg = false;
        invalidate();
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
        showBkg = false;
        mIsToStartingAnimationing = false;
        mIsStateChanged = false;
        mIsDrawDownBg = false;
        choose = -1;
        mState = 3;
        invalidate();

        }
    });
    animatorSet.start();
  }
}
