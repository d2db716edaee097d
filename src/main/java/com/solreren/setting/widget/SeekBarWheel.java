/*
 * A vertically scrolling wheel of labelled seek-bar rows that shows one row at a time at full size
 * with its seek bar, while the other rows are shrunk and show an arrow instead. setItems pads the
 * item list with blank rows, inflates one row per entry and lays the rows out; setSeletion then
 * scrolls the chosen row to the middle and swaps which row is enlarged. Up and down keys move the
 * selection when the key is released, and touch scrolling is snapped to a row boundary by a
 * polling task. Left and right keys change the selected item's value and report it to the
 * listener.
 */
package com.solreren.setting.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solreren.setting.x.R;

import java.util.ArrayList;
import java.util.List;

public class SeekBarWheel extends ScrollView {
    public static final String TAG = SeekBarWheel.class.getSimpleName();
    /**
     * Number of blank placeholder rows added at each end of the list, so that the first and last
     * real items can still sit in the middle row.
     */
    public static final int OFF_SET_DEFAULT = 1;
    int offset = OFF_SET_DEFAULT;

    /**
     * Index of the selected row within the padded list, that is the real position plus offset.
     * initData resets it through setSeletion(OFF_SET_DEFAULT), which gives padded index 2.
     */
    int selectedIndex = 2;
    int displayItemCount;
    Runnable scrollerTask;

    View upPreView;
    /**
     * Row currently drawn at full size; setSeletion shrinks it back when another row is selected.
     */
    View preView;
    View downPreView;
    int preSelection;
    /**
     * Scroll position sampled by scrollerTask; the wheel counts as settled once two samples match.
     */
    int initialY;

    /**
     * Height of one row, measured once on the first setItems. It is zero before that, so nothing
     * that divides by it may run before items are set.
     */
    int itemHeight = 0;

    /**
     * Delay in milliseconds between scroll polls; zero reposts the check at once.
     */
    int newCheck = 0;

    private int maxWidth;
    private int minWidth;
    private int maxHeight;
    private int minHeight;
    /**
     * Shrink factors for rows that are not selected, minWidth / maxWidth and minHeight /
     * maxHeight; widths of 300 and 600 pixels give 0.5.
     */
    private float scaleX;
    private float scaleY;
    private float mainTextSize;
    private float subTextSize;
    private int mainTitleMarginLeft;
    private int subTitleMarginLeft;
    private int arrowMarginLeft;
    private final int DELAY_TIME = 0;
    /**
     * Direction of the most recent move, true when moving to a later row. It decides on which side
     * a deselected row is placed and which background and arrow it gets.
     */
    private boolean isDown;
    private LinearLayout views;
    private List<SeekBarItem> items;
    private Context context;
    private OnSeekBarWheelListener onSeekBarWheelListener;
    public int minValue;
    public int maxValue;

    public SeekBarWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        init(context);
    }

    public SeekBarWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarWheel);
        // 属性下标: 0 maxHeight, 1 maxValue, 2 maxWidth, 3 minHeight, 4 minValue, 5 minWidth
        maxWidth = a.getDimensionPixelOffset(R.styleable.SeekBarWheel_maxWidth, 1);
        minWidth = a.getDimensionPixelOffset(R.styleable.SeekBarWheel_minWidth, 1);
        maxHeight = a.getDimensionPixelOffset(R.styleable.SeekBarWheel_maxHeight, 1);

        minHeight = a.getDimensionPixelOffset(R.styleable.SeekBarWheel_minHeight, 1);
        maxValue = a.getInt(R.styleable.SeekBarWheel_maxValue, 100);
        minValue = a.getInt(R.styleable.SeekBarWheel_minValue, 0);
        a.recycle();
        scaleX = minWidth / (float) maxWidth;
        scaleY = minHeight / (float) maxHeight;
        mainTextSize = context.getResources().getDimensionPixelSize(R.dimen.thirty_bottom_seek_mainTextSize);
        subTextSize = context.getResources().getDimensionPixelSize(R.dimen.thirty_bottom_seek_subTextSize);
        mainTitleMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.thirty_bottom_seek_layout_title_marginLeft);
        subTitleMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.thirty_bottom_seek_layout_subtitle_marginLeft);
        arrowMarginLeft = context.getResources().getDimensionPixelSize(R.dimen.thirty_bottom_seek_layout_arrow_marginLeft);

        Log.d(TAG, "mainTitleMarginLeft:" + mainTitleMarginLeft + " subTitleMarginLeft:" + subTitleMarginLeft + "arrowMarginLeft:" + arrowMarginLeft
                + " minWidth:" + minWidth + " maxHeight:" + maxHeight + " minHeight:" + minHeight);
    }

    /**
     * Copies the list into the shared items list and pads it, so with offset 1 the items a, b, c
     * become [null, a, b, c, null]. A different offset only applies if setOffset is called before
     * this; the old rows are removed and rebuilt.
     */
    public void setItems(List<SeekBarItem> list) {
        if (null == items) {
            items = new ArrayList<SeekBarItem>();
        }
        items.clear();
        items.addAll(list);

        // 前面和后面补空items
        for (int i = 0; i < offset; i++) {
            items.add(0, null);
            items.add(null);
        }
        views.removeAllViews();
        initData();
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Only stores the value and does not rebuild the rows; refreshSeekBar relies on the default of
     * 1.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    private void init(Context context) {
        this.context = context;
        this.setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        this.addView(views);

        // If the scroll has not moved since the last sample, the task rounds to the nearest row;
        // otherwise it takes a new sample and checks again. With itemHeight 100, resting at 260
        // leaves remainder 60, which is more than 50, so it snaps to 300 and selects position 3.
        // Resting at 250 snaps back to 200 and selects position 2.
        scrollerTask = new Runnable() {

            public void run() {

                int newY = getScrollY();
                if (initialY - newY == 0) { // stopped
                    final int remainder = initialY % itemHeight;
                    final int position = initialY / itemHeight;
                    Log.d(TAG, "initialY: "+ initialY);
                    Log.d(TAG, "remainder: "+ remainder);
                    // Resting at or past the selected row's scroll offset counts as moving down.
                    isDown = position >= getSeletedIndex();
                    if (remainder == 0) {
                        setSeletion(position);
                    } else {
                        if (remainder > itemHeight / 2) {
                            // The snap scroll is posted, so it runs after this callback returns
                            // instead of inside it.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollTo(0, initialY - remainder + itemHeight);
                                    setSeletion(position + 1);
                                }
                            });
                        } else {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollTo(0, initialY - remainder);
                                    setSeletion(position);
                                }
                            });
                        }
                    }
                } else {
                    initialY = getScrollY();
                    SeekBarWheel.this.postDelayed(scrollerTask, newCheck);
                }
            }
        };
    }

    /**
     * Starts polling from the current scroll position. A touch release calls this, so a fling is
     * followed until it stops.
     */
    public void startScrollerTask() {
        initialY = getScrollY();
        this.postDelayed(scrollerTask, newCheck);
    }

    private void initData() {
        displayItemCount = offset * 2 + 1;

        for (SeekBarItem item : items) {
            views.addView(createItem(item));
        }

        // Done only on the first build. Child 1 is the first real row while offset is 1. Both
        // heights are set to minHeight + 2 × maxHeight. The wheel's own layout params are cast to
        // LinearLayout.LayoutParams, so it must sit directly inside a LinearLayout.
        if (itemHeight == 0) {
            itemHeight = getViewMeasuredHeight(views.getChildAt(1));
            Log.d(TAG, "itemHeight: " + itemHeight);
            views.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, minHeight + maxHeight * 2));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this
                    .getLayoutParams();
            this.setLayoutParams(new LinearLayout.LayoutParams(
                    lp.width, minHeight + maxHeight * 2));
        }
        //初始化View
        int childCount = views.getChildCount();
        // Skips the rows at both ends and shrinks each other row. Scaling works about the view
        // centre, so a row loses (1 - scaleY) / 2 of its height at each edge. The translations
        // move the row just above the selection and the rows below it toward the selected row to
        // close that gap: with itemHeight 100 and scaleY 0.5 the shift is 25 pixels.
        for (int i = 1; i < childCount - 1; i++) {
            View child = views.getChildAt(i);
            child.setScaleX(scaleX);
            child.setScaleY(scaleY);
            if (i == selectedIndex - 1) {
                //上方条目向下靠拢
                child.setTranslationY(itemHeight * (1 - scaleY) / 2);
                refreshItemLayout(child, false, true);
            } else if (i >= selectedIndex + 1) {
                child.setTranslationY(-itemHeight * (1 - scaleY) / 2);
                refreshItemLayout(child, false, false);
            }
        }
        refreshItemView(0);
        // Selects real position 1, the second real item, as the starting selection.
        setSeletion(OFF_SET_DEFAULT);

    }

    /**
     * 设置选中项
     */
    public void setSeletion(final int position) {
        // Accepts 0 to the last real item, items.size() - 2 * offset - 1. Anything else is ignored.
        if(position<0 || position>items.size() - 2 * offset - 1) {
            return;
        }
        Log.d(TAG, "setSeletion :"+position);
        // Scrolling by position rows puts padded row position + offset in the middle, because
        // offset blank rows sit above the first real row. The scroll is posted, so it runs after
        // this call returns.
        selectedIndex = position + offset;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });

        //前一个View变小恢复位置
        AnimatorSet animatorSet = new AnimatorSet();
        View curView = views.getChildAt(selectedIndex);
        if (null != preView && preView != curView) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(preView, "scaleX", 1, scaleX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(preView, "scaleY", 1, scaleY);
            float startY = preView.getTranslationY();
            // When moving down, the old row sits above the new one and is shifted down toward it
            // by half the lost height; otherwise it is shifted up.
            float endY = isDown ? itemHeight * (1 - scaleY) / 2 : -itemHeight * (1 - scaleY) / 2;
            ObjectAnimator animY = ObjectAnimator.ofFloat(preView, "translationY", startY, endY);
            animatorSet.play(animatorX).with(animatorY).with(animY);
            // A zero duration applies the change at once instead of animating it.
            animatorSet.setDuration(0);
            animatorSet.start();
            refreshItemLayout(preView, false, isDown);

        }

        //选中的View变大
        animatorSet = new AnimatorSet();
        // Selecting the row that is already enlarged changes nothing here.
        if (null != curView && curView != preView) {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(curView, "scaleX", scaleX, 1);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(curView, "scaleY", scaleY, 1);
            ObjectAnimator animY = ObjectAnimator.ofFloat(curView, "translationY", curView.getTranslationY(), 0);
            animatorSet.play(animatorX).with(animatorY).with(animY);
            animatorSet.setDuration(0);
            animatorSet.start();
            refreshItemLayout(curView, true, isDown);
            preView = curView;
        }
        animatorSet = new AnimatorSet();

        preSelection = selectedIndex;
    }

    /**
     * 0 jumps to the first item. A value n greater than 1 steps down n - 1 rows, one at a time,
     * from the current selection, so each step shrinks the row before it; 1 does nothing. Steps
     * past the last item are ignored by setSeletion, and from position 1, scrollSelection(3) gives
     * position 3.
     */
    public void scrollSelection(int selectedItem) {
        if(selectedItem == 0) {
            isDown = false;
            setSeletion(0);
        } else if (selectedItem > 1) {
            for (int i = 0; i < (selectedItem - 1); i++) {
                isDown = true;
                setSeletion(getSeletedIndex()  + 1);
            }
        }
    }

    /**
     * A focused row gets the selected background, unscaled text, no arrow and a visible seek bar.
     * An unfocused row hides the seek bar but keeps its space, shows an arrow, and uses isDown to
     * choose between the top and bottom background and arrow drawables.
     */
    private void refreshItemLayout(final View view, boolean focuse, boolean isDown) {

        final TextView titleTV = (TextView) view.findViewById(skin.support.R.id.title);
        final TextView indexTV = (TextView) view.findViewById(R.id.index);
        final ImageView arrowTV = (ImageView) view.findViewById(R.id.arrow);
        final View seekbarLayout = view.findViewById(R.id.seekbar_layout);
        if (focuse) {
            view.setBackgroundResource(R.drawable.main_seekbar_group_bg);
            titleTV.setScaleX(1);
            titleTV.setScaleY(1);
            indexTV.setScaleX(1);
            indexTV.setScaleY(1);
            titleTV.setTranslationX(0);
            arrowTV.setVisibility(View.GONE);
            seekbarLayout.setVisibility(View.VISIBLE);

        } else {
            // Children are counter-scaled by 1 / scaleX and 1 / scaleY to undo the row's own
            // shrink, then scaled by the ratio of the text sizes. With scaleX 0.5 and sizes 16 and
            // 20, the title gets scaleX 1.6, which shows as 0.8 on screen.
            float scale = subTextSize / mainTextSize;

            titleTV.setScaleX(1 / scaleX * scale);
            titleTV.setScaleY(1 / scaleY * scale);
            indexTV.setScaleX(1 / scaleX * scale);
            indexTV.setScaleY(1 / scaleY * scale);
            // Moves the title so its left margin becomes subTitleMarginLeft after the row's shrink
            // has scaled the main margin by scaleX.
            titleTV.setTranslationX(subTitleMarginLeft - mainTitleMarginLeft * scaleX);
            arrowTV.setScaleX(1 / scaleX);
            arrowTV.setScaleY(1 / scaleY);
            arrowTV.setTranslationX(arrowMarginLeft - arrowMarginLeft * scaleX);
            arrowTV.setVisibility(View.VISIBLE);
            if (isDown) {
                view.setBackgroundResource(R.drawable.top_seekbar_group_bg);
                arrowTV.setImageResource(R.drawable.arrow_top_normal);
            } else {
                view.setBackgroundResource(R.drawable.bottom_seekbar_group_bg);
                arrowTV.setImageResource(R.drawable.arrow_bottom_normal);

            }
            seekbarLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null entry gives an invisible placeholder that still takes up a row's height. The seek bar
     * starts at 0, so values are shifted by the minimum. With minV -5, maxV 5 and index 2, the bar
     * gets max 10 and progress 7, while the text shows 2.
     */
    private View createItem(SeekBarItem item) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.seekbar_layout, null);
        if (null == item) {
            view.setVisibility(View.INVISIBLE);
        } else {
            TextView titleTV = (TextView) view.findViewById(skin.support.R.id.title);
            titleTV.setText(item.title + ":");
            if (item.adjust) {
                ((SeekBar) view.findViewById(R.id.seek)).setMax(item.maxV - item.minV);
                ((SeekBar) view.findViewById(R.id.seek)).setProgress(item.index - item.minV);
            } else {
                ((SeekBar) view.findViewById(R.id.seek)).setMax(maxValue - minValue);
                ((SeekBar) view.findViewById(R.id.seek)).setProgress(item.index - minValue);
            }
            TextView indexTV = (TextView) view.findViewById(R.id.index);
            indexTV.setText(String.valueOf(item.index));
        }
        return view;
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    private void refreshItemView(final int y) {
        int position = y / itemHeight;
        int remainder = y % itemHeight;
        int divided = y / itemHeight;

        if (remainder == 0) {
            int current = divided + offset;
        } else if (remainder > itemHeight / 2) {
            int current = divided + offset + 1;
        }
    }


    /**
     * Maps the padded index back to a real position, so selectedIndex 3 with offset 1 gives 2.
     */
    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // On finger release the snapping poll starts. super still runs, so a fling goes on and the
        // poll waits for it to end.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    public void setOnSeekBarWheelListener(OnSeekBarWheelListener onSeekBarWheelListener) {
        this.onSeekBarWheelListener = onSeekBarWheelListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down only record the direction when pressed. The selection moves in onKeyUp, so
        // isDown is already set when setSeletion styles the rows.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                isDown = false;
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                isDown = true;
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Needs setItems to have run first. The selected padded index points at a real
                // item because setSeletion rejects padding positions. The value moves by one
                // within minV..maxV when adjust is set and within minValue..maxValue otherwise.
                // The listener is told on every press, even when the value sits at a bound and
                // does not change.
                SeekBarItem curItem = items.get(selectedIndex);
                if(curItem.adjust){
                    if (curItem.index > curItem.minV && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        curItem.index--;
                    }
                    if (curItem.index < curItem.maxV && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        curItem.index++;
                    }
                    if (null != onSeekBarWheelListener) {
                        onSeekBarWheelListener.onSeekChange(curItem, curItem.index);
                    }
                    TextView t = (TextView) views.getChildAt(selectedIndex).findViewById(R.id.index);
                    t.setText(String.valueOf(curItem.index));
                    ((SeekBar) views.getChildAt(selectedIndex).findViewById(R.id.seek)).setProgress(curItem.index - curItem.minV);
                }else{
                    if (curItem.index > minValue && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        curItem.index--;
                    }
                    if (curItem.index < maxValue && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        curItem.index++;
                    }
                    if (null != onSeekBarWheelListener) {
                        onSeekBarWheelListener.onSeekChange(curItem, curItem.index);
                    }
                    TextView t = (TextView) views.getChildAt(selectedIndex).findViewById(R.id.index);
                    t.setText(String.valueOf(curItem.index));
                    ((SeekBar) views.getChildAt(selectedIndex).findViewById(R.id.seek)).setProgress(curItem.index - minValue);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // setSeletion ignores moves out of range, but the key is still consumed.
                setSeletion(getSeletedIndex() - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                setSeletion(getSeletedIndex() + 1);
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 测量View的高度
     */
    private int getViewMeasuredHeight(View view) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, so AT_MOST with it
        // lets the row take its natural height.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int expandSpec = View.MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        view.measure(width, expandSpec);
        return view.getMeasuredHeight();
    }

    /**
     * values[i] goes to padded index i + 1, which is the i-th real item only while offset is 1, so
     * values must hold at most one entry per real item. Progress is shifted by the same minimum as
     * in createItem.
     */
    public void refreshSeekBar(int[] values) {
        for(int i = 0; i < values.length; i++){
            items.get(i+1).index = values[i];
            TextView t = (TextView) views.getChildAt(i+1).findViewById(R.id.index);
            t.setText(String.valueOf(values[i]));
            if(items.get(i+1).adjust){
                ((SeekBar) views.getChildAt(i + 1).findViewById(R.id.seek)).setProgress(values[i] - items.get(i + 1).minV);
            }else{
                ((SeekBar) views.getChildAt(i + 1).findViewById(R.id.seek)).setProgress(values[i] - minValue);
            }
        }
    }

    /**
     * Data for one row: index is its current value, and adjust picks the item's own minV..maxV
     * range over the wheel's minValue..maxValue.
     */
    public static class SeekBarItem {
        public String type;
        public String title;
        public int index;
        public boolean adjust;
        public int maxV;
        public int minV;
    }

    /**
     * Called after each left or right key press with the selected item and its value.
     */
    public interface OnSeekBarWheelListener {
        public void onSeekChange(SeekBarItem seekBarItem, int seekVal);
    }
}
