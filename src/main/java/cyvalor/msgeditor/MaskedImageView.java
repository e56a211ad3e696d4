/*
 * Draws the image clipped to a rectangle with rounded corners that is the size of the view.
 */
package cyvalor.msgeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import cyvalor.util.DisplayUtils;

/**
 * ImageView of the chat's image rows; it draws its picture clipped to a rounded rectangle mask.
 */
public class MaskedImageView extends ImageView {
    private final Path mMask = new Path();
    private final RectF mBounds = new RectF();

    public MaskedImageView(Context context) {
        super(context);
    }

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 10 dp, recomputed on each draw: 30 px on a 480 dpi display.
        float radius = DisplayUtils.convertDpToPixel(10.0F, getContext());
        mBounds.set(0, 0, getWidth(), getHeight());
        // The path is reused, so without the reset each draw would add another rectangle to it.
        mMask.reset();
        mMask.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn after this view.
        canvas.save();
        canvas.clipPath(mMask);
        super.onDraw(canvas);
        canvas.restore();
    }
}
