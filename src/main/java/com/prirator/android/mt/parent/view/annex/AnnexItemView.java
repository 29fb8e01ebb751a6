/*
 * A list row for one attachment that shows a type icon, a file name and a formatted size. The row
 * inflates its layout into itself, and callers fill the three views through the setters.
 */
package com.prirator.android.mt.parent.view.annex;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.annex.AnnexType;
import com.prirator.android.mt.parent.util.FileUtil;

/**
 * 附件Item
 */
public class AnnexItemView extends RelativeLayout {

    /**
     * 文件图标
     */
    private ImageView ivFileType;

    /**
     * 文件名
     */
    private TextView tvFileName;

    /**
     * 文件大小
     */
    private TextView tvFileSize;

    public AnnexItemView(Context context) {
        this(context, null);
    }

    public AnnexItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnnexItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout straight to the row, so
        // findViewById can find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.item_annex_info, this);
        ivFileType = (ImageView) findViewById(R.id.fileitem_type_icon_iv);
        tvFileName = (TextView) findViewById(R.id.fileitem_name_tv);
        tvFileSize = (TextView) findViewById(R.id.fileitem_size_tv);
    }

    public void setFileName(String filename) {
        tvFileName.setText(filename);
    }

    public void setFileSize(long fileSize) {
        // The byte count is formatted by FileUtil before it is shown.
        String size = FileUtil.convertFileLength(fileSize);
        tvFileSize.setText(size);
    }

    /**
     * The icon is picked from the file name through AnnexType. When no icon matches, that is, when
     * it is not positive, the previous icon stays, so a reused row keeps its old image.
     */
    public void setFileType(String fileName) {
        AnnexType annexType = new AnnexType(fileName);
        if (annexType.getMatchIcon() > 0)
            ivFileType.setImageResource(annexType.getMatchIcon());
    }

    /**
     * Sets the icon directly and skips the match by file name.
     */
    public void setFileImg(@DrawableRes int id) {
        ivFileType.setImageResource(id);
    }
}
