/*
 * Lets a parent bind a child by name, driving BindChildBiz and reacting to the server outcome. The
 * bind button checks that a name was typed, then passes the params built by initBindParms to
 * bindChildToServer. The outcome arrives later as an Event on the main thread. This class maps it
 * to toasts, a same-name chooser, a further step or closing with RESULT_OK. Results for request
 * code 256 continue or reset the pending bind. BindChildBiz receives this activity in its
 * constructor, and the public getters and setter expose clazzCode, the name field and the students
 * list.
 */
package com.prirator.android.mt.parent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.activity.base.AbstractBaseActivity;
import com.prirator.android.mt.parent.biz.BindChildBiz;
import com.prirator.android.mt.parent.event.Event;
import com.prirator.android.mt.parent.model.Student;
import com.prirator.android.mt.parent.util.AlertUtil;
import com.prirator.android.mt.parent.util.BombBoxAnim;
import com.prirator.android.mt.parent.util.DialogMessage;
import com.prirator.android.mt.parent.util.LogUtils;
import com.prirator.android.mt.parent.util.PersonalView;
import com.prirator.android.mt.parent.util.TurnMessageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * BindChildActivity
 * 绑定小孩
 */
public class BindChildActivity extends AbstractBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = BindChildActivity.class.getSimpleName();

	private LinearLayout mBackLl;
	private EditText mChildNameEt;
	private Button mBindChildBtn;
	private TextView mTitleTv;

	/**
	 * Created last in createInit, after the views and clazzCode are set up, with this activity
	 * passed in.
	 */
	private BindChildBiz mBindChildBiz;// 绑定逻辑
	/**
	 * Null when the starting intent carries no "clazzCode" extra.
	 */
	private String clazzCode = null;

	/**
	 * Inflated fresh each time dealSameName runs; onItemClick and onBackPressed act on the most
	 * recent one.
	 */
	private PersonalView mFloateView;

	public List<Student> getStudents() {
		return students;
	}

	public void setStudents(List<Student> students) {
		this.students = students;
	}

	/**
	 * onItemClick indexes this list with the tapped row position of the same-name chooser, so it
	 * must list students in the same order as getStudentDatas.
	 */
	private List<Student> students = new ArrayList<>();

	@Override
	public void createInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bind_child);

		initViews();
		initData();

		mBindChildBiz = new BindChildBiz(this);
	}

	private void initData() {
		clazzCode = getIntent().getStringExtra("clazzCode");
		mTitleTv.setText(getName());
	}

	private void initViews() {
		mBackLl = (LinearLayout) findViewById(R.id.ll_back);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mChildNameEt = (EditText) findViewById(R.id.child_name_et);
		mBindChildBtn = (Button) findViewById(R.id.bind_child_btn);

		mBackLl.setOnClickListener(this);
		mBindChildBtn.setOnClickListener(this);
	}

	@Override
	public String getName() {
		return getString(R.string.focus_child);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			back();
			break;

		case R.id.bind_child_btn:
			if (checkName()) {
				mBindChildBiz.bindChildToServer(mBindChildBiz.initBindParms());
			}
			break;

		default:
			break;
		}
	}

	private boolean checkName() {
		// Only an exactly empty field is rejected; a name of spaces alone passes the check.
		if ("".equals(mChildNameEt.getText().toString())) {
			DialogMessage.showToast(BindChildActivity.this, getString(R.string.toast_input_child_name));
			return false;
		}
		return true;
	}

	@Override
	public void onEventMainThread(Event event) {
		// Whatever the event, any showing progress message is hidden first, before the base class
		// handles the event.
		if (TurnMessageUtil.isShowing()) {
			TurnMessageUtil.hideTurnMessage();
		}

		super.onEventMainThread(event);
		switch (event) {
		case BIND_CHILD_SUCCESSFUL:
			LogUtils.LOGD(TAG, "bind finish action:" + System.currentTimeMillis());
			// The child is added to memory before the success toast and before the screen closes
			// with RESULT_OK.
			mBindChildBiz.addChildToMemory();

			DialogMessage.showToastOK(this, getString(R.string.focus_success));
			setResult(RESULT_OK);
			back();
			break;
		case HAD_BIND_YOU:
			// 已经绑定了你的小孩
			DialogMessage.showToast(BindChildActivity.this, getString(R.string.not_bind_again));
			break;

		case HAD_BIND_OTHER:
			// 已经绑定了别人的小孩
			mBindChildBiz.dealHadBindOther();
			break;

		case CHILD_NAME_NO_EXITS:
			// 你们班没有这个人
			DialogMessage.showToast(BindChildActivity.this, getString(R.string.name_no_exist));
			break;

		case CHILD_IS_FULL:
			// 该小孩被太多人绑定
			DialogMessage.showToast(BindChildActivity.this, getString(R.string.focus_child_full));
			break;

		case BIND_CHILD_FAIL:
			// 绑定失败
			DialogMessage.showToastOK(this, getString(R.string.focus_fail));
			break;

		// 班级同名学生
		case CLAZZ_HAD_SAME_NAME_CHILD:
			// The format takes the number of same-name students first, then the typed name,
			// filling its two placeholders in that order.
			String showContent = String.format(getString(R.string.clazz_has_same_name_student),
					mBindChildBiz.getSameStudentSize(), mChildNameEt.getText().toString());
			// Cancel does nothing and leaves the typed name in place; only OK opens the chooser.
			AlertUtil.alertOKAndCancel(BindChildActivity.this, getString(R.string.please_focus), showContent,
					getString(R.string.please_choose_child), getString(R.string.cancle), true, true,
					new AlertUtil.AlertCallback() {
						@Override
						public void onOKClicked() {
							dealSameName();
						}

						@Override
						public void onCancelClicked() {

						}
					}, null);
			break;

		// 孩子绑定的人数已满
		case CHILD_IS_BINDED_FULL:
			DialogMessage.showToast(this, getString(R.string.child_is_binded_full));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 256 is handled here; results for any other request code are ignored.
		if (requestCode == 256 && resultCode == RESULT_OK) {
			// 添加验证信息后的确定回调
			mBindChildBiz.continueBindChildToServer();
		} else if (requestCode == 256 && resultCode == 291) {
		    // 添加绑定成年人时的返回
		    mBindChildBiz.setNumber(null);
		} else if (requestCode == 256 && resultCode == RESULT_CANCELED) {
			// 添加验证信息的取消回调
		    mBindChildBiz.clearPhones();
            // Cancelling clears the collected phones as well as the chosen number, while result
            // 291 only resets the number.
            mBindChildBiz.setNumber(null);
		}
	}

	private void dealSameName() {
		LayoutInflater inflater = LayoutInflater.from(this);
		mFloateView = (PersonalView) inflater.inflate(R.layout.same_student_floate, null);
		ListView sameStudentLv = (ListView) mFloateView.findViewById(R.id.same_student_lv);
		// Each row shows the "studentName" value of one map from getStudentDatas.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, mBindChildBiz.getStudentDatas(),
				R.layout.item_same_student, new String[] { "studentName" },
				new int[] { R.id.student_name });

		sameStudentLv.setAdapter(simpleAdapter);
		sameStudentLv.setOnItemClickListener(this);
		// Alpha 100 out of 255 leaves the backdrop of the chooser partly transparent.
		mFloateView.findViewById(R.id.choose_name_ll).getBackground().setAlpha(100);

		BombBoxAnim.getAnimDownToTop(this, mFloateView);
		// Tapping the floating view itself slides it back down without binding anyone.
		mFloateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BombBoxAnim.getAnimTopToDown(mFloateView);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the number before the chooser closes, then binds by that number instead of by
		// name.
		String number = students.get(position).getNumber();
		BombBoxAnim.getAnimTopToDown(mFloateView);
		mBindChildBiz.chooseNumberChildBindToServer(number);
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// Both branches can run: with the chooser open and no progress message, one press slides
		// the chooser down and also finishes the screen.
		if (BombBoxAnim.isView) {
			BombBoxAnim.getAnimTopToDown(mFloateView);
		}
		// While a progress message shows, the press is ignored; super is never called, so the
		// system default back action never runs.
		if (!TurnMessageUtil.isShowing()) {
			back();
		}
	}

	public String getClazzCode() {
		return clazzCode;
	}

	public EditText getmChildNameEt() {
		return mChildNameEt;
	}

}
