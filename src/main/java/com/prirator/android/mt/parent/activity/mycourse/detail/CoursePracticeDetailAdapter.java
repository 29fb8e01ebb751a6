/*
 * Backs a list that shows one course exercise at a time. setShowData replaces the contents with a
 * single CourseResDetail, and getView binds it through a reused ViewHolder. On each bind, setData
 * asks PracticeExamLoadManager for the exercise's local HTML file and loads it into the row's web
 * view. Failures are recorded in failedItems, so a tap on the failure text retries and
 * isLoadingFailed can report them. Items of type 6 show a button that opens the question photos;
 * other items show decoded answers and an analysis block with difficulty, knowledge-point and
 * skill labels, and analysis HTML.
 */
package com.prirator.android.mt.parent.activity.mycourse.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.myalbum.NetPhotoBrowserActivity;
import com.prirator.android.mt.parent.bean.mycourse.CoursePracticeEntity;
import com.prirator.android.mt.parent.bean.mycourse.CourseResDetail;
import com.prirator.android.mt.parent.constant.APPConfiguration;
import com.prirator.android.mt.parent.constant.Constants;
import com.prirator.android.mt.parent.util.DecodeUtil;
import com.prirator.android.mt.parent.util.loadhtml.LoadPractiseCallBack;
import com.prirator.android.mt.parent.util.loadhtml.PracticeExamLoadManager;
import com.prirator.android.mt.parent.view.autolabel.AutoLabelUI;
import com.prirator.android.mt.parent.view.sfwebview.webview.CustomVueWebView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CoursePracticeDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Holds the items shown. setShowData keeps it at exactly one entry, while setDataList can fill
     * it with many.
     */
    private List<CourseResDetail> all_items;
    private Context context;
    private boolean isJoin = false;
    // items whose exercise file failed to load, until a later load succeeds
    private Set<CourseResDetail> failedItems = new HashSet<>();

    /**
     * Takes the context from the fragment, so the fragment must be attached when this runs. The
     * list starts empty until setShowData or setDataList is called.
     */
    public CoursePracticeDetailAdapter(Fragment fragment) {
        this.context = fragment.getContext();
        this.all_items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * For the older practice screen (CoursePracticeDetailActivity).
     */
    public CoursePracticeDetailAdapter(Context context) {
        this.context = context;
        this.all_items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    /**
     * Ignores a null item and keeps whatever was shown. Otherwise it replaces every item with this
     * one, so the list shows a single exercise, and then redraws.
     */
    public void setShowData(final CourseResDetail item) {
        if(!GeneralUtils.isNotNull(item))
            return;
        this.all_items.clear();
        this.all_items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items only when data has entries. A null or empty list keeps the current items,
     * but the join flag is still stored and the list still redraws.
     */
    @Deprecated
    public void setDataList(List<CourseResDetail> data, boolean isJoin) {
        this.isJoin = isJoin;
        if (data != null && data.isEmpty() == false) {
            this.all_items.clear();
            this.all_items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return all_items.size();
    }

    @Override
    public Object getItem(int position) {
        return all_items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id; no id is taken from the item itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View item = null;
        // A new row is inflated, its views are looked up once and kept in the tag. A recycled row
        // reuses that holder, which is why every bind must reset each visibility and text it
        // changes.
        if (convertView == null) {
            holder = new ViewHolder();
            item = inflater.inflate(R.layout.item_course_practice, null);
            holder.wv_course_item = (CustomVueWebView) item.findViewById(R.id.course_item_wv);
            holder.tv_fail = (TextView) item.findViewById(R.id.tv_fail);
            holder.mSeeAnswerTv = (TextView) item.findViewById(R.id.see_answer_tv);
            holder.mExerciseAnalyzeLl = (LinearLayout) item.findViewById(R.id.analyze_ll);
            holder.mExerciseAnalyzeTv = (TextView) item.findViewById(R.id.exercise_analyze_tv);
            holder.mKnowledgeEmpty = (TextView) item.findViewById(R.id.empty_knowledge_tv);
            holder.mSkillEmpty = (TextView) item.findViewById(R.id.empty_skill_tv);
            holder.mUserCorrectAnswerLl = (LinearLayout) item.findViewById(R.id.user_correct_answer_ll);
            holder.mRightAnswerTv = (TextView) item.findViewById(R.id.right_answer_tv);
            holder.mMyAnswerTv = (TextView) item.findViewById(R.id.my_answer_tv);
            holder.mMyAnswerNoticeTv = (TextView) item.findViewById(R.id.my_answer_notice_tv);
            holder.mDifficultyTv = (TextView) item.findViewById(R.id.difficulty_tv);
            holder.mAnalyzeTv = (WebView) item.findViewById(R.id.analyze_tv);
            holder.mKnowledgePointAlu = (AutoLabelUI) item.findViewById(R.id.knowledge_point_alu);
            holder.mBasicSkillAlu = (AutoLabelUI) item.findViewById(R.id.basic_skill_alu);
            item.setTag(holder);
        } else {
            item = convertView;
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every getView call, so each call starts a new file load and registers a
        // new callback for this holder.
        setData(holder, (CourseResDetail) getItem(position));
        return item;
    }

    /**
     * Binds one exercise to a row. The file load is started first and reports back through the
     * callback later. The rest of the row is filled at once, depending on item type. A null item
     * leaves the row unchanged.
     */
    private void setData(final ViewHolder holder, final CourseResDetail item) {
        if (null == item) {
            return;
        }
        // 添加本地html文件
        LoadPractiseCallBack courseItemLoadHtmlCallBack = new LoadPractiseCallBack() {

            // On failure, marks the item failed and turns the failure text into a retry button.
            // Tapping it runs setData again, which starts a new load and rebinds the whole row.
            @Override
            public void dealPractiseDetailError(String mess) {
                failedItems.add(item);
                holder.tv_fail.setText(context.getResources().getString(R.string.down_error_and_retry));
                holder.tv_fail.setVisibility(View.VISIBLE);
                holder.tv_fail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setData(holder, item);
                    }
                });

            }

            @Override
            public void dealPractiseDetailSuccess(String fileId, String url) {
                // On success, loads the local file into the web view and clears the failed mark
                // and the retry text, so a retried item that now loads reads as not failed.
                holder.wv_course_item.loadUrl("file://" + url);
                failedItems.remove(item);
                holder.tv_fail.setVisibility(View.GONE);
            }

            @Override
            public void dealPractiseDownloading(String fileId) {
                // do nothing
            }
        };
        // 加载本地html文件
        PracticeExamLoadManager.getInstance().loadWebFileByFileId(item.getEnItemId(), courseItemLoadHtmlCallBack);

        // Type 6 items use the photo-answer layout. The analysis block is hidden, and the
        // see-answer button appears only when the item has at least one question.
        if(item.getItemType() == 6){
            holder.showAskQuestionPractice();
            holder.mExerciseAnalyzeTv.setVisibility(View.GONE);
            holder.mExerciseAnalyzeLl.setVisibility(View.GONE);
            if(item.getQuestions() == null || item.getQuestions().size() == 0){
                holder.mSeeAnswerTv.setVisibility(View.GONE);
            } else {
                holder.mSeeAnswerTv.setVisibility(View.VISIBLE);

                // The question list is read again at click time, so the browser gets the file ids
                // the item holds when tapped. Each question adds one entry; for example, two
                // questions give a two-element list.
                holder.mSeeAnswerTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> photoFiles = new ArrayList<String>();
                        Bundle photomsg = new Bundle();
                        List<CoursePracticeEntity> questions = item.getQuestions();
                        if (questions != null && !questions.isEmpty()) {
                            for (CoursePracticeEntity question : questions) {
                                photoFiles.add(question.getFileId());
                            }
                        }
                        photomsg.putStringArrayList(Constants.NET_PHOTO_FILES_KEY, photoFiles);
                        Intent intent = new Intent(context, NetPhotoBrowserActivity.class);
                        photomsg.putInt(Constants.NET_PHOTO_SOURCE, 3);
                        intent.putExtras(photomsg);
                        context.startActivity(intent);

                    }
                });
            }
        } else {
            // Other types show the answer row and the analysis. Both answer strings are decoded
            // before showAnswer compares them, so matching is done on decoded text.
            holder.showNormalCoursePracetice();
            String correctAnswer = getAnswer(item.getCorrectAnswer());
            String userAnswer = getAnswer(item.getUserAnswer());
            showAnswer(holder, userAnswer, correctAnswer);
            showAnalyze(holder, item.getDifficultyName(), item.getKlName(), item.getBasicSkills(), item.getItemAnalysis());
        }

    }

    /**
     * Hides the correct-answer view when there is no correct answer, overriding the visibility set
     * by showNormalCoursePracetice. An empty user answer shows as two dashes. The user answer gets
     * the main color when it equals the correct one and the caution color otherwise. Because
     * getAnswer returns an empty string rather than null, two empty answers count as equal.
     */
    private void showAnswer(ViewHolder holder, String userAnswer, String correctAnswer) {
        if (!StringUtils.isEmpty(correctAnswer)) {
            holder.mRightAnswerTv.setVisibility(View.VISIBLE);
        } else {
            holder.mRightAnswerTv.setVisibility(View.GONE);
        }
        holder.mRightAnswerTv.setText(correctAnswer);

        if (!StringUtils.isEmpty(userAnswer)) {
            holder.mMyAnswerTv.setText(userAnswer);
        } else {
            holder.mMyAnswerTv.setText("--");
        }

        if (correctAnswer != null && correctAnswer.equals(userAnswer)) {
            holder.mMyAnswerTv.setTextColor(context.getResources().getColor(R.color.app_main_color));
        } else {
            holder.mMyAnswerTv.setTextColor(context.getResources().getColor(R.color.app_caution_color));
        }
    }

    /**
     * Hides the whole analysis section when difficulty, analysis, knowledge points and skills are
     * all empty. Otherwise each part falls back to its own placeholder or empty-state view.
     */
    private void showAnalyze(ViewHolder holder, String difficulty, List<String> klName, List<String> basicSkills, String itemAnalysis) {
        if (TextUtils.isEmpty(difficulty)
                && TextUtils.isEmpty(itemAnalysis)
                && GeneralUtils.isNullOrZeroSize(klName)
                && GeneralUtils.isNullOrZeroSize(basicSkills)) {
            holder.mExerciseAnalyzeTv.setVisibility(View.GONE);
            holder.mExerciseAnalyzeLl.setVisibility(View.GONE);
            return;
        } else {
            holder.mExerciseAnalyzeTv.setVisibility(View.VISIBLE);
            holder.mExerciseAnalyzeLl.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(difficulty)) {
            holder.mDifficultyTv.setText("无");
        } else {
            holder.mDifficultyTv.setText(difficulty);
        }
        // Labels are cleared before adding because the holder is reused. Without this, labels from
        // a previously bound exercise would remain.
        holder.mKnowledgePointAlu.clear();
        holder.mBasicSkillAlu.clear();
        if (GeneralUtils.isNotNullOrZeroSize(klName)) {
            holder.mKnowledgeEmpty.setVisibility(View.GONE);
            holder.mKnowledgePointAlu.setVisibility(View.VISIBLE);
            for (String label : klName) {
                holder.mKnowledgePointAlu.addLabel(label, -1);
            }
        } else {
            holder.mKnowledgeEmpty.setVisibility(View.VISIBLE);
            holder.mKnowledgePointAlu.setVisibility(View.GONE);
        }

        if (GeneralUtils.isNotNullOrZeroSize(basicSkills)) {
            holder.mSkillEmpty.setVisibility(View.GONE);
            holder.mBasicSkillAlu.setVisibility(View.VISIBLE);
            for (String label : basicSkills) {
                holder.mBasicSkillAlu.addLabel(label, -1);
            }
        } else {
            holder.mSkillEmpty.setVisibility(View.VISIBLE);
            holder.mBasicSkillAlu.setVisibility(View.GONE);
        }

        // Empty analysis renders a placeholder in a styled body. Non-empty analysis is wrapped
        // with the stylesheet link so its markup is styled by that CSS.
        if (TextUtils.isEmpty(itemAnalysis)) {
            holder.mAnalyzeTv.loadDataWithBaseURL(null, String.format("<html><head></head><body style=\"margin:0px;color:#333333;font-size:14px;background:#fafafa;\">%s</body></html>", "无"), "text/html", "utf-8", null);
        } else {
            holder.mAnalyzeTv.loadDataWithBaseURL(null, String.format("<html><head>" + getFormatCssUrl() + "</head><body style=\"margin:0px;background:#fafafa;\">%s</body></html>", itemAnalysis),
                    "text/html", "utf-8", null);
        }
    }

    /**
     * Builds a stylesheet link tag whose href is the configured base URL followed by a fixed CSS
     * path.
     */
    private String getFormatCssUrl() {
        return String.format("<link rel=\"stylesheet\" href=\"%s/assets/css/compressed-file/mathquill.css\">\n",
                                    APPConfiguration.getFocusteachURL());
    }

    /**
     * Caches a row's views. Its two methods switch between the photo-answer and normal answer
     * layouts, and setData calls one of them before filling the row.
     */
    class ViewHolder {
        CustomVueWebView wv_course_item;
        TextView tv_fail;
        TextView mSeeAnswerTv;
        LinearLayout mExerciseAnalyzeLl;
        TextView mExerciseAnalyzeTv;
        TextView mKnowledgeEmpty;
        TextView mSkillEmpty;
        LinearLayout mUserCorrectAnswerLl;
        TextView mRightAnswerTv;
        TextView mMyAnswerTv;
        TextView mMyAnswerNoticeTv;
        TextView mDifficultyTv;
        WebView mAnalyzeTv;
        AutoLabelUI mKnowledgePointAlu;
        AutoLabelUI mBasicSkillAlu;

        public void showAskQuestionPractice(){
            mUserCorrectAnswerLl.setVisibility(View.GONE);
            mRightAnswerTv.setVisibility(View.GONE);
            mMyAnswerTv.setVisibility(View.GONE);
            mSeeAnswerTv.setVisibility(View.VISIBLE);
        }

        public void showNormalCoursePracetice(){
            mUserCorrectAnswerLl.setVisibility(View.VISIBLE);
            mRightAnswerTv.setVisibility(View.VISIBLE);
            mMyAnswerTv.setVisibility(View.VISIBLE);
            mSeeAnswerTv.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the exercise at this position failed to load (the older practice screen reloads it
     * on a tap).
     */
    public boolean isLoadingFailed(int position) {
        // Positions at or past the end report false instead of throwing.
        return position < all_items.size() && failedItems.contains(all_items.get(position));
    }

    /**
     * Splits on commas, decodes each part with DecodeUtil and rejoins them with commas in the same
     * order; for example, three parts give three decoded parts and two commas. A null or empty
     * input returns an empty string, never null.
     */
    public String getAnswer(String str) {
        StringBuilder sb = new StringBuilder();
        if (GeneralUtils.isNotNullOrEmpty(str)) {
            String[] answer = str.split(",");
            for (int i = 0; i < answer.length; i++) {
                sb.append(DecodeUtil.decodeAnsewer(answer[i]));
                if (i < answer.length - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return sb.toString();
    }

}
