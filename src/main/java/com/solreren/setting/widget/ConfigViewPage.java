/*
 * A ViewPager that handles keys its own way. Releasing Back steps to the previous page, left and
 * right D-pad keys are consumed without turning the page, and any other key is reported as
 * unhandled.
 */
package com.solreren.setting.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class ConfigViewPage extends ViewPager {

    public ConfigViewPage(Context context) {
        super(context);
    }

    public ConfigViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()){
            case KeyEvent.KEYCODE_BACK:
                //返回键松开时回到上一页
                if(getCurrentItem() > 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    setCurrentItem(getCurrentItem() - 1);
                    return true;
                }
                // On the first page, or while the Back key is still pressed, Back is left
                // unhandled so the host can act on it.
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return true;
        }
        return  false;
    }
}
