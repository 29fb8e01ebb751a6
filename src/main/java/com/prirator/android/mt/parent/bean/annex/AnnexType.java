/*
 * Maps an attachment file suffix to one of five document kinds and returns the matching small or
 * big drawable id. The constructor normalizes the suffix and runs initType once, so the kind is
 * fixed at construction. Both icon getters only read the stored Type. They return -1 when the
 * suffix matched none of the known extensions.
 */
package com.prirator.android.mt.parent.bean.annex;

import com.prirator.android.mt.parent.R;

/**
 * 附件类型
 */
public class AnnexType
{

    /**
     * Holds the suffix with every dot removed, so ".docx" becomes "docx" and "a.b" becomes "ab".
     */
    private String suffix;

    /**
     * 文件类型
     */
    private Type type;

    public AnnexType(String suffix)
    {
        super();
        // The suffix must not be null, because replace runs on it before initType's empty check.
        // An input of "." leaves an empty suffix and so no Type.
        this.suffix         = suffix.replace(".", "");
        initType();
    }

    /**
     * 根据后缀确定文件类型
     */
    private void initType()
    {
        if (null == suffix || suffix.isEmpty())
        {
            return;
        }
        // The lower-cased first letter picks which family to test, then a full case-insensitive
        // match decides. For example, "PPTX" goes to case 'p', fails isPdf, passes isPPt and
        // becomes PPT. Any other first letter, or a 'd' suffix that is not a Word extension,
        // leaves type null.
        switch (Character.toLowerCase(suffix.charAt(0)))
        {
            case 'd':
                if (isWord())
                {
                    this.type = Type.WORD;
                }
                break;
            case 'p':
                if (isPdf())
                {
                    this.type = Type.PDF;
                }
                else if (isPPt())
                {
                    this.type = Type.PPT;
                }
                break;
            case 'x':
                if (isExcel())
                {
                    this.type = Type.EXCEL;
                }
                break;
            case 't':
                if (isTxt())
                {
                    this.type = Type.TXT;
                }
                break;
        }
    }

    /**
     * 小的图标
     */
    public int getMatchIcon()
    {
        if (null == this.type)
        {
            // -1 is returned for an unrecognized suffix and is not a drawable id. getMatchIconBig
            // does the same.
            return -1;
        }
        return type.getSmallIconResId();
    }

    /**
     * 大的图标 
     */
    public int getMatchIconBig()
    {
        if (null == this.type)
        {
            return -1;
        }
        return type.getBigIconResId();
    }

    private boolean isWord()
    {
        return "doc".equalsIgnoreCase(suffix) || "docx".equalsIgnoreCase(suffix) || "docm".equalsIgnoreCase(suffix)
               || "dotx".equalsIgnoreCase(suffix) || "dotm".equalsIgnoreCase(suffix);
    }

    private boolean isPPt()
    {
        return "ppt".equalsIgnoreCase(suffix) || "pptx".equalsIgnoreCase(suffix) || "pptm".equalsIgnoreCase(suffix)
               || "ppsx".equalsIgnoreCase(suffix) || "ppsm".equalsIgnoreCase(suffix) || "potx".equalsIgnoreCase(suffix)
               || "potm".equalsIgnoreCase(suffix) || "ppam".equalsIgnoreCase(suffix);
    }

    private boolean isExcel()
    {
        return "xls".equalsIgnoreCase(suffix) || "xlsx".equalsIgnoreCase(suffix) || "xlsm".equalsIgnoreCase(suffix)
               || "xltx".equalsIgnoreCase(suffix) || "xltm".equalsIgnoreCase(suffix)
               || "xlsb".equalsIgnoreCase(suffix) || "xlam".equalsIgnoreCase(suffix);
    }

    private boolean isPdf()
    {
        return "pdf".equalsIgnoreCase(suffix);
    }

    private boolean isTxt()
    {
        return "txt".equalsIgnoreCase(suffix);
    }

    /**
     * Each constant pairs a small icon id, returned by getMatchIcon, with a big one, returned by
     * getMatchIconBig.
     */
    public enum Type
    {
        WORD(R.drawable.assignment_attachment_icon_word, R.drawable.assignment_attachment_icon_detail_word),
        PPT(R.drawable.assignment_attachment_icon_ppt, R.drawable.assignment_attachment_icon_detail_ppt),
        PDF(R.drawable.assignment_attachment_icon_pdf, R.drawable.assignment_attachment_icon_detail_pdf),
        TXT(R.drawable.assignment_attachment_icon_txt, R.drawable.assignment_attachment_icon_detail_txt),
        EXCEL(R.drawable.assignment_attachment_icon_excel, R.drawable.assignment_attachment_icon_detail_excel),;

        int small_icon_resid;

        int big_icon_resid;

        private Type(int smallIconResId, int bigIconResId)
        {
            this.small_icon_resid = smallIconResId;
            this.big_icon_resid = bigIconResId;
        }

        int getSmallIconResId()
        {
            return this.small_icon_resid;
        }

        int getBigIconResId()
        {
            return this.big_icon_resid;
        }
    }

}
