/*
 * Validates a school code typed for child signup and sends the view to the next screen.
 * validateSchoolCode rejects an empty code, a code under five characters or a call made offline,
 * each with its own toast. Only then does it show loading and send an asynchronous GET carrying
 * token, code and version. The School result leads to the brochure screen when one with content
 * exists, otherwise to the enrollment list, and onCompleted hides loading. Separately,
 * querySchoolEnrollments and the LOAD_CHILDREN_SIGNUP_RECORDS_SUCCESS event both enable the
 * entry-records control, and each view call checks mvpView for null since callbacks can arrive
 * when no view is attached.
 */
package com.prirator.android.mt.parent.biz.children.signup;

import com.prirator.android.lib.capability.request.http.ITRequestResult;
import com.prirator.android.lib.capability.request.http.Param;
import com.prirator.android.lib.util.GeneralUtils;
import com.prirator.android.lib.util.NetworkUtil;
import com.prirator.android.mt.parent.R;
import com.prirator.android.mt.parent.bean.children.signup.ChildrenSignUpRecords;
import com.prirator.android.mt.parent.bean.children.signup.School;
import com.prirator.android.mt.parent.bean.event.Event;
import com.prirator.android.mt.parent.biz.BasePresenter;
import com.prirator.android.mt.parent.constant.APPConfiguration;

public class VerifySchoolCodePresenter extends BasePresenter<IVerifySchoolCodeView>{
	
	public VerifySchoolCodePresenter(boolean isRegisterEventBus) {
		super(isRegisterEventBus);
	}

	@Override
	public void onEventMainThread(Event event) {
		if(event==Event.LOAD_CHILDREN_SIGNUP_RECORDS_SUCCESS){
			if(mvpView == null){
				return;
			}
			mvpView.enableOpenEntryRecords();
		}
	}

	public void validateSchoolCode(final String schoolCode){

		if (GeneralUtils.isNullOrEmpty(schoolCode)) {
			if (mvpView != null) {
				mvpView.toastError(R.string.school_code_null);
			}
			return;
		}

		// A code of one to four characters, such as "1234", fails here with the same
		// school_code_error message the server path uses, and no request is sent.
		if (schoolCode.length() < 5) {
			if (mvpView != null) {
				mvpView.toastError(R.string.school_code_error);
			}
			return;
		}

		if(!NetworkUtil.isNetworkConnected()){
			if (mvpView != null) {
				mvpView.toastError(R.string.common_toast_net_null);
			}
			return;
		}
		// Loading is shown only after every check passes, so the early returns never leave it
		// visible; onCompleted below hides it.
		if(mvpView!=null){
			mvpView.showLoading();
		}
		//开始验证学校代码是否存在
		validateSchoolCodeNet(schoolCode);
	}

	private void validateSchoolCodeNet(String schoolCode){


		mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getCheckSchoolCodeExistUrl(), getName(), new ITRequestResult<School>(){
			@Override
			public void onSuccessful(School school) {
				if(mvpView!=null){
					// The brochure screen needs both the flag and non-empty content; a flag with
					// empty content falls through to the enrollment list.
					if(school.isHasBrochure() && GeneralUtils.isNotNullOrEmpty(school.getBrochureContent())){
						mvpView.skipToAdmissionBrochure(school.getBrochureTitle(), school.getBrochureContent(),school.getSchoolId(), school.getSchoolName());
						return;
					}
					mvpView.skipToEnrollList(school.getSchoolId(), school.getSchoolName());
				}
			}

			@Override
			public void onCompleted() {
				if(mvpView!=null){
					mvpView.hideLoading();
				}
			}

			@Override
			public void onFailure(String message, int responseCode, School school) {
				// A non-empty server message takes priority over the response-code table below.
				if(GeneralUtils.isNotNullOrEmpty(message)){
					if(mvpView!=null) {
						mvpView.toastError(message);
					}
					return;
				}
				// Code 30002 and any unlisted code share school_code_error; 30010 passes a
				// resolved string rather than a resource id.
				switch(responseCode){
					case 30002:
						if(mvpView!=null){
							mvpView.toastError(R.string.school_code_error);
						}
						break;
					case 30003:
						if(mvpView!=null) {
							mvpView.toastError(R.string.signup_hasnt_started);
						}
						break;
					case 30004:
						if(mvpView!=null) {
							mvpView.toastError(R.string.signup_finished);
						}
						break;
					case 30010:
						if(mvpView!=null){
							mvpView.toastError(mAppContext.getString(R.string.enroll_list_not_exist));
						}
						break;
					default:
						if(mvpView!=null) {
							mvpView.toastError(R.string.school_code_error);
						}
						break;
				}
			}
		},School.class,new Param("token",mUserSession.getEduToken()),new Param("code",schoolCode),new Param("version","0.0.1"));
	}

	public void querySchoolEnrollments(){
		// Runs without a loading indicator, and the empty onFailure means an error leaves the
		// entry-records control as it was, with no message.
		mOkHttpManager.requestAsyncGetByTag(APPConfiguration.getSchoolEnrollmentsUrl(), getName(), new ITRequestResult<ChildrenSignUpRecords>(){
			@Override
			public void onSuccessful(ChildrenSignUpRecords childrenSignUpRecords) {
				if(childrenSignUpRecords.getList()!=null && childrenSignUpRecords.getList().size()>0){
					if(mvpView!=null){
						mvpView.enableOpenEntryRecords();
					}
				}

			}

			@Override
			public void onCompleted() {

			}

			@Override
			public void onFailure(String message, int responseCode, ChildrenSignUpRecords childrenSignUpRecords) {

			}
		}, ChildrenSignUpRecords.class, new Param("version", "0.0.1"), new Param("token", mUserSession.getEduToken()));
	}
}
