package nl.wellenix.android.xlfinder.app.uicontrols;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A pull-to-refresh layout whose content is a container holding a list and the empty view shown in its place.
 * The plain layout asks only its direct child whether it can scroll up, which a container never can, so a pull
 * would refresh while the list is scrolled down. This one asks the container's visible views, so a pull refreshes
 * on top of the list and on the empty view alike.
 */
public class SwipeRefreshLayoutWithEmpty extends SwipeRefreshLayout {

    public SwipeRefreshLayoutWithEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The spinner is an image view the layout adds itself.
            if (child instanceof ImageView || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child.canScrollVertically(-1)) {
                return true;
            }
            if (child instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) child;
                for (int j = 0; j < container.getChildCount(); j++) {
                    View content = container.getChildAt(j);
                    if (content.getVisibility() == View.VISIBLE && content.canScrollVertically(-1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
