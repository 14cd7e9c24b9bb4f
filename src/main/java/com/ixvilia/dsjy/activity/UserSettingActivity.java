/*
 * Collects the signed-in user's basic profile (avatar, nickname, gender, birthday and an optional
 * invite code), saves it, and then opens the main screen. The profile lives on the shared user
 * object from XApplication.getUser_2(). initView fills the views from it, the click handlers write
 * gender and nickname back to it, and the done button sends it through MyModel and copies it into
 * shared preferences. Changing the avatar runs as a chain: the gallery callback stores the picked
 * photos and asks MyModel for an upload token, the token arrives as an EventBus event handled on
 * the main thread, and the upload completion stores and shows the new URL. The activity registers
 * with EventBus in onCreate and unregisters in onDestroy, so token events reach it only between
 * those two calls.
 */
package com.ixvilia.dsjy.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.ixvilia.dsjy.BaseActivity;
import com.ixvilia.dsjy.MainActivity;
import com.ixvilia.dsjy.R;
import com.ixvilia.dsjy.XApplication;
import com.ixvilia.dsjy.model.AmayaEvent;
import com.ixvilia.dsjy.model.MyModel;
import com.ixvilia.dsjy.model.beans.UserBrief;
import com.ixvilia.dsjy.util.DateUtil;
import com.ixvilia.dsjy.util.DialogUtil;
import com.ixvilia.dsjy.util.GalleryFinalUtil;
import com.ixvilia.dsjy.util.ImageUtil;
import com.ixvilia.dsjy.util.SharedPrefrenceUtil;
import com.ixvilia.dsjy.util.StringUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener {

	private RoundedImageView topImg;
	private EditText nameEdit;
	private TextView womenText;
	private TextView manText;
	private TextView birthdayView;
	private ScrollView containerView;
	private TextView doneTextBtn;
	/**
	 * Photos from the latest non-empty gallery selection; stays null until the first one, and the
	 * token handler reads only its first entry.
	 */
	private List<PhotoInfo> photoInfoList;
	private long exitTime;

	private static final String TAG = UserSettingActivity.class.getSimpleName();
	private EditText inviteCodeText;
	private TextView inviteCodeButton;
	private TextView alreadyTextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentLayout must run before initView, because initView looks up every view in that
		// layout; the EventBus registration here is matched by the unregister in onDestroy.
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentLayout(R.layout.activity_usersetting);
		setTitle("基本资料");
		hideButtonLeft();
		exitTime = System.currentTimeMillis();
		initView();
	}

	private void initView() {
		nameEdit = (EditText) findViewById(R.id.usersetting_name_edit);

		// The field starts from the shared user's nickname, and on done the trimmed text is
		// written back to the user.
		nameEdit.setText(XApplication.getUser_2().getNickname());

		womenText = (TextView) findViewById(R.id.usersetting_women_text);
		manText = (TextView) findViewById(R.id.usersetting_man_text);
		birthdayView = (TextView) findViewById(R.id.usersetting_birthday);
		containerView = (ScrollView) findViewById(R.id.usersetting_container);
		inviteCodeText = (EditText) findViewById(R.id.usersetting_invite_code);
		inviteCodeButton = (TextView) findViewById(R.id.usersetting_invite_code_button);
		// Gender 2 highlights the women option and 1 the man option, matching the values the two
		// buttons write in onClick; any other value, such as 0, is replaced by 2 on the shared
		// user while both buttons keep their layout styling.
		if (2 == XApplication.getUser_2().getGender()) {
			manText.setBackgroundResource(R.drawable.grey_btn);
			womenText.setBackgroundResource(R.drawable.nv_btn);
			manText.setTextColor(Color.BLACK);
			womenText.setTextColor(Color.WHITE);
		} else if (1 == XApplication.getUser_2().getGender()) {
			manText.setBackgroundResource(R.drawable.nan_btn);
			womenText.setBackgroundResource(R.drawable.grey_btn);
			manText.setTextColor(Color.WHITE);
			womenText.setTextColor(Color.BLACK);
		} else {
			// 初始化设置为女
			XApplication.getUser_2().setGender(2);
		}
		doneTextBtn = (TextView) findViewById(R.id.usersetting_done_text_btn);
		alreadyTextBtn = (TextView)findViewById(R.id.usersetting_already_havacode);
		topImg = (RoundedImageView) findViewById(R.id.usersetting_headpic);
		XApplication.getImageLoader().displayImage(XApplication.getUser_2().getAvatar(), topImg);
		// Same id as birthdayView, so this is the same view; tapping the birthday text opens the
		// date picker.
		TextView birthDayBtn = (TextView) findViewById(R.id.usersetting_birthday);
		ImageView avatarEditor = (ImageView) findViewById(R.id.usersetting_headpic_modify);

		womenText.setOnClickListener(this);
		manText.setOnClickListener(this);
		doneTextBtn.setOnClickListener(this);
		alreadyTextBtn.setOnClickListener(this);
		topImg.setOnClickListener(this);
		birthDayBtn.setOnClickListener(this);
		avatarEditor.setOnClickListener(this);
		inviteCodeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.usersetting_headpic:
			// Tapping the avatar itself only hides the keyboard; a new picture is chosen through
			// the modify icon.
			hideKeyBoard();
			break;
		case R.id.usersetting_headpic_modify:
			hideKeyBoard();
			// The picker's result goes to galleryFinalCallBack, which starts the token-and-upload
			// chain.
			GalleryFinalUtil.loadSignleAndEidtGalleryFinal(this, galleryFinalCallBack);
			break;
		case R.id.usersetting_birthday:
			// A new Calendar is made on every tap, so the picker always opens at 1990-09-09, not
			// at a date picked earlier.
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(DateUtil.parsetDate("1990-09-09"));
			DatePickerDialog datePickerDialog = new DatePickerDialog(UserSettingActivity.this, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based like Calendar.MONTH, so it goes straight into set;
					// picking 1995, 4, 3 sets 3 May 1995, which is shown with the yyyy-MM-dd
					// pattern.
					calendar.set(year, monthOfYear, dayOfMonth);
					String birthDay = DateUtil.format(calendar.getTime().getTime(), "yyyy-MM-dd");
					birthdayView.setText(birthDay);
				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			datePickerDialog.setCancelable(true);
			datePickerDialog.setCanceledOnTouchOutside(true);
			// latest selectable birthday lies 6480 days (18 years of 360 days) back
			datePickerDialog.getDatePicker().setMaxDate(new Date().getTime() - 559872000000L);
			datePickerDialog.show();
			break;
		case R.id.usersetting_women_text:
			manText.setBackgroundResource(R.drawable.grey_btn);
			womenText.setBackgroundResource(R.drawable.nv_btn);
			manText.setTextColor(Color.BLACK);
			womenText.setTextColor(Color.WHITE);
			// Only the shared user's gender changes here; it reaches the server and preferences
			// only when done is pressed.
			XApplication.getUser_2().setGender(2);
			break;
		case R.id.usersetting_man_text:
			manText.setBackgroundResource(R.drawable.nan_btn);
			womenText.setBackgroundResource(R.drawable.grey_btn);
			manText.setTextColor(Color.WHITE);
			womenText.setTextColor(Color.BLACK);
			XApplication.getUser_2().setGender(1);
			break;
		case R.id.usersetting_invite_code_button:
			hideKeyBoard();

			// This only toggles the field; done reads its text whether it is shown or hidden, so a
			// hidden code is still sent.
			if (inviteCodeText.getVisibility() == View.VISIBLE) {
				inviteCodeText.setVisibility(View.GONE);
			} else {
				inviteCodeText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.usersetting_done_text_btn:
			// The checks run in order (avatar, nickname, birthday), and the first failure shows a
			// toast and breaks out, so nothing is sent, saved or opened.
			if (StringUtil.isBlank(XApplication.getUser_2().getAvatar())) {
				Toast.makeText(this, "头像不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			String nickname = nameEdit.getText().toString().trim();
			if (StringUtil.isBlank(nickname)) {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			String birthDay = birthdayView.getText().toString();
			if (StringUtil.isEmpty(birthDay)) {
				Toast.makeText(this, "年龄不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			String inviteCode = inviteCodeText.getText().toString();
			// The trimmed nickname is stored on the shared user first, so the map and the
			// preferences below carry the trimmed value.
			XApplication.getUser_2().setNickname(nickname);
			final Map<String, String> userInfo = new HashMap<>(4);
			userInfo.put("avatar", XApplication.getUser_2().getAvatar());
			userInfo.put("nickname", XApplication.getUser_2().getNickname());
			userInfo.put("birthday", birthDay);
			// Gender is sent as its decimal string, for example 2 becomes "2".
			userInfo.put("gender", String.valueOf(XApplication.getUser_2().getGender()));
			userInfo.put("inviteCode", inviteCode);
			// Nothing in this method waits on the outcome of modify: the preferences are written
			// and MainActivity is started right after the call.
			MyModel.instance().modify(userInfo);
			UserBrief userBrief = XApplication.getUser_2();
			// These preferences copy the shared user's session and profile fields, and my_setting
			// is stored as true with them.
			SharedPrefrenceUtil.putLong(this, "viewId", userBrief.getViewId());
			SharedPrefrenceUtil.putString(this, "token", userBrief.getToken());
			SharedPrefrenceUtil.putString(this, "nickname", userBrief.getNickname());
			SharedPrefrenceUtil.putString(this, "avatar", userBrief.getAvatar());
			SharedPrefrenceUtil.putInt(this, "my_gender", userBrief.getGender());
			SharedPrefrenceUtil.putBoolean(this, "my_setting", true);
			startActivity(new Intent(this, MainActivity.class));
			// finish removes this screen, so pressing back from MainActivity does not return here.
			finish();
			break;
		case R.id.usersetting_already_havacode:
			Intent intent = new Intent(this, AlreadyHaveCode.class);
			// With no break, control falls into default, which only breaks.
			startActivity(intent);
		default:
			break;
		}

	}

	/**
	 * EventBus calls this on the main thread for each GetQiNiuToken event while the activity is
	 * registered; it pairs the token with the photo picked in galleryFinalCallBack.
	 */
	public void onEventMainThread(AmayaEvent.GetQiNiuToken data) {

		// A token event that arrives with no stored selection is ignored.
		if (photoInfoList != null && photoInfoList.size() > 0) {
			HashMap<String, String> map = data.map;
			String key = map.get("key");
			String token = map.get("token");
			// Only the first picked photo is uploaded; it is decoded from its path, then scaled
			// and compressed to bytes by ImageUtil.
			String filePath = photoInfoList.get(0).getPhotoPath();
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			byte[] compressBT = ImageUtil.zoomAndCompressForBytesByDefault(bitmap);
			// The upload uses the key and token from the event map; its callback runs later, so
			// the loading dialog from the gallery callback stays up until complete.
			XApplication.getUploadManager().put(compressBT, key, token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// The public avatar URL is built from the storage key returned with the token.
					// It is then saved to the server and shown in the header image, once the
					// upload has succeeded.
					if (info.isOK()) {
						XApplication.getUser_2().setAvatar("http://avatars.example/" + key);
						MyModel.instance().modifyDetail("avatar", XApplication.getUser_2().getAvatar());
						XApplication.getImageLoader().displayImage(XApplication.getUser_2().getAvatar(), topImg);
					}
					// The dialog is dismissed whether or not the upload succeeded.
					DialogUtil.dismissLodingView();
				}
			}, null);
		}

	}

	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view's window token identifies the window, so passing nameEdit hides the keyboard
		// whichever field has focus.
		imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

	/**
	 * Runs after the picker closes: a non-empty result is kept in photoInfoList, a loading dialog
	 * is shown and a token is requested, which onEventMainThread handles when it arrives; a null
	 * or empty list does nothing.
	 */
	private GalleryFinal.OnHanlderResultCallback galleryFinalCallBack = new GalleryFinal.OnHanlderResultCallback() {

		@Override
		public void onHanlderSuccess(int requestCode, List<PhotoInfo> list) {
			if (list != null && list.size() > 0) {
				photoInfoList = list;
				DialogUtil.showLodingView(UserSettingActivity.this, "上传中");
				MyModel.instance().getQiNiuToken();
			}
		}

		@Override
		public void onHanlderFailure(int requestCode, String message) {
			// A failure only shows the picker's message; photoInfoList keeps any earlier
			// selection.
			Toast.makeText(UserSettingActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops token events reaching a destroyed activity, and the loading dialog
		// is dismissed in case an upload is still pending.
		EventBus.getDefault().unregister(this);
		DialogUtil.dismissLodingView();
	}

}
