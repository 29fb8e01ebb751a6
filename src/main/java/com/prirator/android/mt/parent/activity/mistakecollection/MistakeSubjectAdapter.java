/*
 * Binds a list of subjects to cards that show each subject's name and mistake count, cycling
 * through ten name backgrounds by position. The list is kept by reference, so its size and
 * contents are read at each bind and count. A card tap is passed on as an adapter position through
 * IClickCallback, and the owner resolves that position against its own list.
 */
package com.prirator.android.mt.parent.activity.mistakecollection;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.mistakecollection.MistakeSubject;

import java.util.List;

public class MistakeSubjectAdapter extends RecyclerView.Adapter<MistakeSubjectAdapter.ViewHolder> {
  private Context              mContext;
  private List<MistakeSubject> mMistakeSubjects;
  private IClickCallback       mIClickCallback;
  /**
   * Ten background drawable ids, filled by initColor; the length matches the position % 10 in
   * onBindViewHolder.
   */
  private int[]                mBgs = new int[10];

  public MistakeSubjectAdapter(Context mContext, List<MistakeSubject> mMistakeSubjects,
                               IClickCallback callback) {
    this.mContext = mContext;
    this.mMistakeSubjects = mMistakeSubjects;
    this.mIClickCallback = callback;
    initColor();
  }

  void initColor() {
    mBgs[0] = R.drawable.mistake_subject_name_bg_1;
    mBgs[1] = R.drawable.mistake_subject_name_bg_2;
    mBgs[2] = R.drawable.mistake_subject_name_bg_3;
    mBgs[3] = R.drawable.mistake_subject_name_bg_4;
    mBgs[4] = R.drawable.mistake_subject_name_bg_5;
    mBgs[5] = R.drawable.mistake_subject_name_bg_6;
    mBgs[6] = R.drawable.mistake_subject_name_bg_7;
    mBgs[7] = R.drawable.mistake_subject_name_bg_8;
    mBgs[8] = R.drawable.mistake_subject_name_bg_9;
    mBgs[9] = R.drawable.mistake_subject_name_bg_10;
  }

  public MistakeSubject getItem(int position) {
    return mMistakeSubjects.get(position);
  }

  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(mContext).inflate(R.layout.item_mistake_subject,
                                                      parent,
                                                      false);
    ViewHolder viewHolder = new ViewHolder(view);
    return viewHolder;
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
    initData(holder, getItem(position));
    // Backgrounds repeat every ten items, e.g. position 13 gives index 3 and bg_4.
    int index = position % 10;
    holder.mSubject.setBackgroundResource(mBgs[index]);
    // The listener is set again on every bind, so a recycled card reports the position it was last
    // bound to.
    holder.mCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mIClickCallback.itemClick(position);
      }
    });
  }

  @Override
  public int getItemCount() {
    return mMistakeSubjects.size();
  }

  private void initData(ViewHolder holder, MistakeSubject subject) {
    holder.mSubject.setText(subject.getSubjectName());
    // The count is turned into a String because setText(int) would read the number as a resource
    // id.
    holder.mNumTv.setText(subject.getMistakeCount() + "");
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Looks up the name, count and card views once for each created item view.
   */
  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView mSubject;
    private TextView mNumTv;
    private CardView mCardView;

    public ViewHolder(View view) {
      super(view);
      mSubject = (TextView) view.findViewById(R.id.subject_name_tv);
      mNumTv = (TextView) view.findViewById(R.id.num_tv);
      mCardView = (CardView) view.findViewById(R.id.card_view);
    }
  }

  /**
   * Receives only the adapter position; the owner maps it to a subject.
   */
  interface IClickCallback {
    void itemClick(int position);
  }
}
