/*
 * Puts its own header into the pull frame. The constructor builds a ClassicHeader from the same
 * attributes and registers it both as the header view and as a UI handler, so the frame's stage
 * callbacks drive its arrow, spinner and texts. onUIPositionChange turns the arrow when the pull
 * crosses the refresh offset, and onUIRefreshComplete records the time that showLastUpdate later
 * reports. That time lives only in the header object and is lost when the view is recreated.
 */
package cn.fendatra.midlibrary.widget.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.fendatra.midlibrary.widget.pull.indicator.PtrIndicator;

import com.briririx.takeauto.R;

/**
 * PtrFrameLayout with its default header: an arrow that turns over once a release would refresh,
 * a spinner while refreshing, the stage as text and the time of the last update.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same object is passed to both calls below, so the frame lays it out and also
        // notifies it.
        ClassicHeader header = new ClassicHeader(context, attrs);
        setHeaderView(header);
        addPtrUIHandler(header);
    }

    private static class ClassicHeader extends FrameLayout implements PtrUIHandler {
        private View mRotateView;
        private View mProgressBar;
        private TextView mTitle;
        private TextView mLastUpdate;
        private RotateAnimation mFlipAnimation;
        private RotateAnimation mReverseFlipAnimation;
        /**
         * Time of the last completed refresh; -1 until the first one, and showLastUpdate hides the
         * line while it is -1.
         */
        private long mLastUpdateTime = -1;

        ClassicHeader(Context context, AttributeSet attrs) {
            super(context);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PtrClassicHeader);
            // The rotation time defaults to 150 ms when the attribute is not set.
            int rotateTime = a.getInt(R.styleable.PtrClassicHeader_ptr_rotate_ani_time, 150);
            a.recycle();
            // Turning to -180 and back to 0 lets each flip start where the other ended.
            mFlipAnimation = newRotation(0, -180, rotateTime);
            mReverseFlipAnimation = newRotation(-180, 0, rotateTime);
            LayoutInflater.from(context).inflate(R.layout.cube_ptr_classic_default_header, this);
            mRotateView = findViewById(R.id.ptr_classic_header_rotate_view);
            mProgressBar = findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
            mTitle = (TextView) findViewById(R.id.ptr_classic_header_rotate_view_header_title);
            mLastUpdate = (TextView) findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        }

        private static RotateAnimation newRotation(float from, float to, int duration) {
            RotateAnimation animation = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(duration);
            // Fill after keeps the arrow turned once the animation ends; only clearAnimation puts
            // it back.
            animation.setFillAfter(true);
            return animation;
        }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            // Clearing the animation removes the kept turn, so the arrow points down again for the
            // next pull.
            mRotateView.clearAnimation();
            mRotateView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
            mTitle.setText(frame.isPullToRefresh() ? R.string.cube_ptr_pull_down_to_refresh : R.string.cube_ptr_pull_down);
            showLastUpdate();
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            mRotateView.clearAnimation();
            mRotateView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.cube_ptr_refreshing);
            showLastUpdate();
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mTitle.setText(R.string.cube_ptr_refresh_complete);
            // The time is set here, and the next prepare or begin shows it.
            mLastUpdateTime = System.currentTimeMillis();
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
            // Only a pull by the finger during the prepare stage turns the arrow; position changes
            // in other stages or without a touch are ignored.
            if (status != PtrFrameLayout.PTR_STATUS_PREPARE || !isUnderTouch) {
                return;
            }
            int offset = ptrIndicator.getOffsetToRefresh();
            // Acts only on the move that crosses the offset: current at or past it and last before
            // it means crossing downward; the else branch is the way back.
            if (ptrIndicator.getCurrentPosY() >= offset && ptrIndicator.getLastPosY() < offset) {
                if (!frame.isPullToRefresh()) {
                    // In pull-to-refresh mode the title is left unchanged here, so the release
                    // text is never shown.
                    mTitle.setText(R.string.cube_ptr_release_to_refresh);
                }
                mRotateView.startAnimation(mFlipAnimation);
            } else if (ptrIndicator.getCurrentPosY() < offset && ptrIndicator.getLastPosY() >= offset) {
                mTitle.setText(frame.isPullToRefresh() ? R.string.cube_ptr_pull_down_to_refresh : R.string.cube_ptr_pull_down);
                mRotateView.startAnimation(mReverseFlipAnimation);
            }
        }

        /** "上次更新" with the seconds, minutes or hours since, or the date after a day. */
        private void showLastUpdate() {
            if (mLastUpdateTime < 0) {
                mLastUpdate.setVisibility(View.GONE);
                return;
            }
            // Integer division drops fractions: 125 seconds reports 2 minutes and 7300 seconds
            // reports 2 hours.
            long seconds = (System.currentTimeMillis() - mLastUpdateTime) / 1000;
            String strTime;
            if (seconds < 60) {
                strTime = getResources().getString(R.string.cube_ptr_seconds_ago, seconds);
            } else if (seconds < 3600) {
                strTime = getResources().getString(R.string.cube_ptr_minutes_ago, seconds / 60);
            } else if (seconds < 86400) {
                strTime = getResources().getString(R.string.cube_ptr_hours_ago, seconds / 3600);
            } else {
                // From one day on, it shows the date and time of the update instead of how long
                // ago it was.
                strTime = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(mLastUpdateTime));
            }
            mLastUpdate.setText(getResources().getString(R.string.cube_ptr_last_update) + strTime);
            mLastUpdate.setVisibility(View.VISIBLE);
        }
    }
}
