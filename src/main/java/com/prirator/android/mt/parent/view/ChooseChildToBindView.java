/*
 * Shows a full-width dialog at the bottom of the screen that lists children, each labeled with its
 * name and number. It reports the tapped Child through ChildChoosedCallBack. The window is set up
 * in the constructor and the rows are built in onCreate. getStudentDatas keeps the input order, so
 * a row's position indexes straight into mChildList.
 */
package com.prirator.android.mt.parent.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.clazz.Child;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseChildToBindView extends Dialog implements AdapterView.OnItemClickListener {
    private ChildChoosedCallBack mCallBack;
    private Context mContext;
    private ListView mListView;
    private SimpleAdapter mAdapter;
    private List<Child> mChildList;

    public void setCallBack(ChildChoosedCallBack callback) {
        mCallBack = callback;
    }

    public ChooseChildToBindView(Context context, List<Child> studentList) {
        super(context);
        this.mContext = context;
        Window window = getWindow();
        // Call requestFeature() before you call setContentView().
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // Clearing the decor padding together with MATCH_PARENT width lets the dialog span the
        // screen's full width at the bottom.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The list is held as passed, and onItemClick indexes into it. It must keep the same order
        // and size it had when the adapter was built.
        mChildList = studentList;
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.same_student_lv);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_same_child_to_choose);
        initView();
        initData();
    }

    /**
     * 获取学生列表
     */
    public List<Map<String, String>> getStudentDatas(List<Child> studentList) {
        List<Map<String, String>> studentDatas = new ArrayList<Map<String, String>>();
        // A null or empty list gives an empty row list, so the dialog shows no rows.
        if (studentList == null || studentList.isEmpty()) {
            return studentDatas;
        }
        Map<String, String> studentMap = null;
        for (Child student : studentList) {
            studentMap = new HashMap<String, String>();
            // A child named A with number 12 becomes "A（编号12）". The key must match the
            // "studentName" entry given to the adapter.
            studentMap.put("studentName", student.getName() + "（编号" + student.getNumber() + "）");
            studentDatas.add(studentMap);
        }
        return studentDatas;
    }

    private void initData() {
        // 学生数据源适配器
        mAdapter = new SimpleAdapter(mContext, getStudentDatas(mChildList), R.layout.item_same_child,
                new String[]{"studentName"}, new int[]{R.id.student_name});
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mCallBack is called without a null check, so setCallBack must run before the first tap.
        // Null entries in the list are skipped.
        Child selectedChild = mChildList.get(position);
        if (selectedChild != null) {
            mCallBack.chooseChild(selectedChild);
        }
    }

    public interface ChildChoosedCallBack {

        void chooseChild(Child child);
    }
}
