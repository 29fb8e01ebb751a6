/*
 * Shows one photo cell of a three-column grid, with a delete area, sized and spaced from the
 * screen width. The owner calls setSpacing first, which fixes mPhotoSize. It then adds the item to
 * a LinearLayout row and calls setViewMargin with the item's position, and setPhoto picks a scale
 * type from that size. Taps on the photo or on the delete area both reach onClick, which passes
 * the whole item to OnPhotoClickListener.
 */
package com.prirator.android.mt.parent.view.squaredphotolayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.SquareItemLayout;

public class SquaredPhotoItem extends SquareItemLayout implements View.OnClickListener {

    private static final String TAG = SquaredPhotoItem.class.getSimpleName();

    private OnPhotoClickListener listener;
    private ImageView photo;
    private int mPhotoSize;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int edge = 0;

    public interface OnPhotoClickListener {
        void onClickPhoto(View view);

        void onClickDelete(View view);
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.listener = listener;
    }

    public SquaredPhotoItem(Context context) {
        super(context);
        init(context);
    }

    public SquaredPhotoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SquaredPhotoItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true puts the inflated views directly under this item, so the lookups below
        // find them.
        LayoutInflater.from(context).inflate(R.layout.item_squared_photo, this, true);
        RelativeLayout rlDelete = (RelativeLayout) findViewById(R.id.rl_delete);
        photo = (ImageView) findViewById(R.id.iv_photo);

        rlDelete.setOnClickListener(this);
        photo.setOnClickListener(this);
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing, int edge) {
        // Negative arguments become 0, so they cannot enlarge the cells.
        this.edge = edge > 0 ? edge : 0;
        this.horizontalSpacing = horizontalSpacing > 0 ? horizontalSpacing : 0;
        this.verticalSpacing = verticalSpacing > 0 ? verticalSpacing : 0;
        computeItemSize();
    }

    // Three photos per row, filling the screen width minus spacing and edges
    void computeItemSize() {
        // For a 1080 px screen with horizontalSpacing 30 and edge 45: (1080 - 60 - 90) / 3 = 310,
        // and the row's margins sum back to 45+310+30 + 310+30 + 310+45 = 1080.
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        mPhotoSize = (windowWidth - horizontalSpacing * 2 - edge * 2) / 3;
    }

    public void setViewMargin(int pos, int itemCount) {
        // Throws while mPhotoSize is 0. The cast below needs the item to be inside a LinearLayout
        // already, so it must be added to its row first.
        checkPhotoSize();
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) getLayoutParams();
        linearParams.width = mPhotoSize;
        linearParams.height = mPhotoSize;
        Log.v(TAG, "linearParams=" + linearParams.width + "*" + linearParams.height);
        linearParams.setMargins(computeLeftMargin(pos), 0, computeRightMargin(pos), computeBottomMargin(pos, itemCount));
        setLayoutParams(linearParams);
    }

    int computeRightMargin(int pos) {
        // A negative pos gives a negative remainder in Java and falls through to 0.
        int remainder = pos % 3;
        if (remainder == 0) {  // left column
            return horizontalSpacing;
        } else if (remainder == 1) { // center column
            return horizontalSpacing;
        } else if (remainder == 2) { // right column
            return edge;
        }
        return 0;
    }

    int computeLeftMargin(int pos) {
        // Only the left column takes the outer edge; the other columns get their gap from the left
        // neighbour's right margin.
        int remainder = pos % 3;
        if (remainder == 0) {  // left column
            return edge;
        } else if (remainder == 1) { // center column
            return 0;
        } else if (remainder == 2) { // right column
            return 0;
        }
        return 0;
    }

    int computeBottomMargin(int pos, int itemCount) {

        // With 7 items lastRow is (7 - 1) / 3 = 2, so pos 6 gets 0 and pos 4 gets verticalSpacing.
        int row = pos / 3;
        int lastRow = (itemCount - 1) / 3;

        if (row == lastRow) {
            return 0;
        }
        return verticalSpacing;
    }

    void checkPhotoSize() {
        if (mPhotoSize == 0) {
            throw new RuntimeException("make sure you call the method setSpacing so that you get the positive photoSize.");
        }
    }

    public int photoSize() {
        return mPhotoSize;
    }

    public void setPhoto(Bitmap bitmap) {
        checkScaleType(bitmap);
        photo.setImageBitmap(bitmap);
    }

    private void checkScaleType(Bitmap bitmap) {
        // A bitmap smaller than the cell on both sides is shown centered and not enlarged;
        // otherwise it is center-cropped to fill the square. While mPhotoSize is still 0, every
        // bitmap is cropped.
        if(bitmap.getHeight() < mPhotoSize && bitmap.getWidth() < mPhotoSize) {
            photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public void setImageResource(int resId) {
        photo.setImageResource(resId);
    }


    @Override
    public void onClick(View v) {
        // The item itself is passed, not the tapped child, so the owner can read the position tag
        // set on it. Without a listener, taps are ignored.
        if (listener != null) {
            if (v.getId() == R.id.iv_photo) {
                listener.onClickPhoto(this);
            } else if (v.getId() == R.id.rl_delete) {
                listener.onClickDelete(this);
            }
        }
    }
}
