package com.prirator.android.mt.parent.biz.mycourse.list;

import android.content.Context;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.view.ListTagTextView;

/**
 * Labels a subject tag: the text is set to the name, and the color type is picked by comparing the
 * name with five localized subject strings. Any other name, including null, falls back to brown.
 */
public class CourseHelper {
	public static void showStyle(Context context,String name,ListTagTextView style){
		style.setText(name);
		if(context.getString(R.string.yuwen).equals(name)){
			style.setType(ListTagTextView.Type.GREEN_51BC74);
		}else if(context.getString(R.string.math).equals(name)){
			style.setType(ListTagTextView.Type.ORANGE_F19725);
		}else if(context.getString(R.string.english).equals(name)){
			style.setType(ListTagTextView.Type.BLUE_1FB8EC);
		}else if(context.getString(R.string.nature).equals(name)){
			style.setType(ListTagTextView.Type.DEEP_RED_E96A79);
		}else if(context.getString(R.string.society).equals(name)){
			style.setType(ListTagTextView.Type.GRAY_BLUE_25B4B0);
		}else{
			style.setType(ListTagTextView.Type.BROWN_CBAB7D);
		}
	}
}
