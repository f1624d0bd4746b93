/*
 * Image view that counts its own draw calls per second of elapsed time and paints the latest count
 * as white text over the image.
 */
package sg.zalridor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FpsImageView extends ImageView {

    private long mStartTime = -1;
    private int mCounter;
    private int mFps;
    private final Paint mPaint = new Paint();

    public FpsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFFFFFFFF);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The first draw opens the timing window and zeroes the counter.
        if (mStartTime == -1) {
            mStartTime = SystemClock.elapsedRealtime();
            mCounter = 0;
        }
        long now = SystemClock.elapsedRealtime();
        long diff = now - mStartTime;

        super.draw(canvas);

        // Shows the count from the last completed window, so it reads 0 until more than one second
        // has passed.
        canvas.drawText(mFps+" fps", 20, 20, mPaint);

        // For example, 60 draws in a window of 1001 ms set mFps to 60. The counter is then zeroed,
        // and the increment below counts this frame as the first of the new window.
        if (diff > 1000) {
            mStartTime = now;
            mFps = mCounter;
            mCounter = 0;
        }
        mCounter++;
    }
}
