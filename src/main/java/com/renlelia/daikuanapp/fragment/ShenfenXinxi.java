/*
 * A fragment that loads the signed-in user's occupation, income and employment details from a
 * JSON-over-POST service, lets the user change each one, and sends the full set back on save.
 * getData runs once when the view is created. A successful reply fills both the seven String
 * fields and their TextViews. Each row then overwrites one field through an action sheet, or
 * through the Shouru activity for monthly income. upData serialises whatever the seven fields hold
 * at that moment, so the fields are the single source of truth between load and save.
 */
package com.renlelia.daikuanapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.activity.Shouru;
import com.renlelia.daikuanapp.utils.ActionSheetDialog;
import com.renlelia.daikuanapp.utils.ActionSheetDialog.OnSheetItemClickListener;
import com.renlelia.daikuanapp.utils.ActionSheetDialog.SheetItemColor;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenfenXinxi extends Fragment implements OnClickListener {
	/**
	 * Root view inflated in onCreateView; init and every findViewById call depend on it being set
	 * first.
	 */
	private View view;
	private TextView change_shourutype_text, gongsitype_text, nowgstime_text, shenfenxinxi_text, yueshouru,
			gongjijintext, shebaotext;
	private LinearLayout change_shenfen, change_shourutype, change_shouru, change_gongsitype,
			change_nowgstime, change_gongjijin, change_shebao;
	/**
	 * Values sent by upData; each stays null until getData succeeds or the user picks an option,
	 * and each holds exactly the text shown in its matching TextView.
	 */
	private String gjijin, shebao, worktime, company, profession, incomeform, yueincome;
	private Button shenfen_save;

	/**
	 * View lookup must happen before getData, because the async reply writes into the TextViews
	 * that init assigns.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.shenfenxinxi, container, false);
		init();
		getData();
		return view;
	}

	/**
	 * Binds the seven tappable rows and the save button to this fragment's single onClick
	 * dispatcher.
	 */
	private void init() {
		shenfen_save = (Button) view.findViewById(R.id.shenfen_save);
		shebaotext = (TextView) view.findViewById(R.id.shebaotext);
		gongjijintext = (TextView) view.findViewById(R.id.gongjijintext);
		yueshouru = (TextView) view.findViewById(R.id.yueshouru);
		nowgstime_text = (TextView) view.findViewById(R.id.nowgstime_text);
		gongsitype_text = (TextView) view.findViewById(R.id.gongsitype_text);
		change_shourutype_text = (TextView) view.findViewById(R.id.change_shourutype_text);
		shenfenxinxi_text = (TextView) view.findViewById(R.id.shenfenxinxi_text);
		change_shenfen = (LinearLayout) view.findViewById(R.id.change_shenfen);
		change_shourutype = (LinearLayout) view.findViewById(R.id.change_shourutype);
		change_shouru = (LinearLayout) view.findViewById(R.id.change_shouru);
		change_gongsitype = (LinearLayout) view.findViewById(R.id.change_gongsitype);
		change_nowgstime = (LinearLayout) view.findViewById(R.id.change_nowgstime);
		change_gongjijin = (LinearLayout) view.findViewById(R.id.change_gongjijin);
		change_shebao = (LinearLayout) view.findViewById(R.id.change_shebao);

		change_shenfen.setOnClickListener(this);
		change_shourutype.setOnClickListener(this);
		change_shouru.setOnClickListener(this);
		change_gongsitype.setOnClickListener(this);
		change_nowgstime.setOnClickListener(this);
		change_gongjijin.setOnClickListener(this);
		change_shebao.setOnClickListener(this);
		shenfen_save.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view id; every picker case writes the same label to both the
	 * TextView and its field, so display and payload never diverge.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each option's listener ignores the index argument and hard-codes its own label, so
		// reordering or adding items needs no index bookkeeping; setCancelable(false) leaves the
		// previous value in place if no item is chosen.
		case R.id.change_shenfen:
			new ActionSheetDialog(getActivity()).builder().setCancelable(false)
					.addSheetItem("上班族", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shenfenxinxi_text.setText("上班族");
							profession = "上班族";
						}
					}).addSheetItem("个体户", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shenfenxinxi_text.setText("个体户");
							profession = "个体户";
						}
					}).addSheetItem("企业主", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shenfenxinxi_text.setText("企业主");
							profession = "企业主";
						}
					}).addSheetItem("自由职业", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shenfenxinxi_text.setText("自由职业");
							profession = "自由职业";
						}
					}).addSheetItem("学生", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shenfenxinxi_text.setText("学生");
							profession = "学生";
						}
					}).show();

			break;

		// Same pattern as the profession picker, writing to incomeform and change_shourutype_text.
		case R.id.change_shourutype:
			new ActionSheetDialog(getActivity()).builder().setCancelable(false)
					.addSheetItem("银行代发", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							change_shourutype_text.setText("银行代发");
							incomeform = "银行代发";
						}
					}).addSheetItem("转账工资", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							change_shourutype_text.setText("转账工资");
							incomeform = "转账工资";
						}
					}).addSheetItem("现金发放", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							change_shourutype_text.setText("现金发放");
							incomeform = "现金发放";
						}
					}).show();

			break;

		// Monthly income is entered in a separate activity rather than a sheet; the value comes
		// back through onActivityResult.
		case R.id.change_shouru:
			Intent intent = new Intent(getActivity(), Shouru.class);
			startActivityForResult(intent, 11);
			break;

		// Company-type picker; the chosen label is stored in company.
		case R.id.change_gongsitype:
			new ActionSheetDialog(getActivity()).builder().setCancelable(false)
					.addSheetItem("普通企业", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongsitype_text.setText("普通企业");
							company = "普通企业";
						}
					}).addSheetItem("事业单位", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongsitype_text.setText("事业单位");
							company = "事业单位";
						}
					}).addSheetItem("大型垄断国企", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongsitype_text.setText("大型垄断国企");
							company = "大型垄断国企";
						}
					}).addSheetItem("世界500强企业", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongsitype_text.setText("世界500强企业");
							company = "世界500强企业";
						}
					}).addSheetItem("上市企业", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongsitype_text.setText("上市企业");
							company = "上市企业";
						}
					}).addSheetItem("其他", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongsitype_text.setText("其他");
							company = "其他";
						}
					}).show();
			break;

		// Tenure picker; the label is stored verbatim in worktime, so the server receives the
		// displayed range text, not a number.
		case R.id.change_nowgstime:
			new ActionSheetDialog(getActivity()).builder().setCancelable(false)
					.addSheetItem("不足3个月", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							nowgstime_text.setText("不足3个月");
							worktime = "不足3个月";
						}
					}).addSheetItem("3-5个月", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							nowgstime_text.setText("3-5个月");
							worktime = "3-5个月";
						}
					}).addSheetItem("6-12个月", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							nowgstime_text.setText("6-12个月");
							worktime = "6-12个月";
						}
					}).addSheetItem("1-3年", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							nowgstime_text.setText("1-3年");
							worktime = "1-3年";
						}
					}).addSheetItem("4-7年", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							nowgstime_text.setText("4-7年");
							worktime = "4-7年";
						}
					}).addSheetItem("7年以上", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							nowgstime_text.setText("7年以上");
							worktime = "7年以上";
						}
					}).show();
			break;

		// Yes/no picker writing gjijin; the stored value is the label text itself, not a boolean.
		case R.id.change_gongjijin:
			new ActionSheetDialog(getActivity()).builder()
					.setCancelable(false)
					.addSheetItem("否", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongjijintext.setText("否");
							gjijin = "否";
						}
					}).addSheetItem("是", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							gongjijintext.setText("是");
							gjijin = "是";
						}
					}).show();
			break;

		// Yes/no picker for shebao, identical in shape to the gjijin case above.
		case R.id.change_shebao:
			new ActionSheetDialog(getActivity()).builder()
					.setCancelable(false)
					.addSheetItem("否", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shebaotext.setText("否");
							shebao = "否";
						}
					}).addSheetItem("是", SheetItemColor.Black, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							shebaotext.setText("是");
							shebao = "是";
						}
					}).show();
			break;

		// Saving sends every field in its current state, including ones the user never touched,
		// which keep the values loaded by getData.
		case R.id.shenfen_save:
			upData();
			break;
		}
	}

	/**
	 * Income entry returns here; super is called first so nested fragments still receive their
	 * results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Branches on resultCode rather than requestCode, so only a result code of 11 set by the
		// returning activity updates the income.
		switch (resultCode) {
		case 11:
			// A back press typically returns no intent, and this check then leaves yueincome
			// unchanged; with a non-null intent, getExtras is assumed non-null and to carry a
			// "shouru" string.
			if (intent != null) {
				yueincome = intent.getExtras().getString("shouru");
				yueshouru.setText(yueincome);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches the saved loan profile for the stored user id and, only on res_code "0000", copies
	 * the seven body strings into fields and views.
	 */
	private void getData() {
		// The loading dialog shown here is dismissed on every path below: success, JSON parse
		// failure and HTTP failure.
		LoadingDialog.showDialog(getActivity());
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json;charset=utf-8");
		// Request envelope: head.code selects the server operation and field carries its
		// arguments; upData uses the same shape with a different code.
		JSONObject json = new JSONObject();
		JSONObject head = new JSONObject();
		JSONObject field = new JSONObject();
		try {
			head.put("code", "Publics_loaninfo");
			field.put("uid", SPUtils.getUserId(getActivity()));

			json.put("head", head);
			json.put("field", field);

			// The body is encoded explicitly as UTF-8 to match the Content-Type header, since the
			// values include non-ASCII text.
			StringEntity s = new StringEntity(json.toString(), "UTF-8");
			params.setBodyEntity(s);
		} catch (Exception e) {

			e.printStackTrace();

		}

		// Uses the shared HttpUtils held by MyApp; the callback runs later, after onCreateView has
		// returned the view.
		HttpUtils util = MyApp.getInstance().getHttpUtils();
		util.send(HttpMethod.POST, "https://www.loanservice.example/service.php", params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// The dialog is dismissed before parsing, so a parse error below still leaves it
				// closed.
				String result = responseInfo.result.toString();

				LoadingDialog.dismissDialog();
				try {
					JSONObject all = new JSONObject(result);

					JSONObject head = all.getJSONObject("head");
					String res_code = head.getString("res_code");
					String res_msg = head.getString("res_msg");
					String res_arg = head.getString("res_arg");
					// Any other code leaves fields and views as they were, so a later save sends
					// nulls for anything the user does not set.
					if (res_code.equals("0000")) {
						JSONObject body = all.getJSONObject("body");
						// getString throws if a key is missing, which jumps to the catch; by then
						// the fields already read are updated but none of the views are.
						gjijin = body.getString("gjijin");
						shebao = body.getString("shebao");

						worktime = body.getString("worktime");
						company = body.getString("company");

						profession = body.getString("profession");
						incomeform = body.getString("incomeform");
						yueincome = body.getString("yueincome");

						// Views are filled only after all seven reads succeed, keeping the display
						// consistent with the fields.
						nowgstime_text.setText(worktime);

						gongsitype_text.setText(company);

						shenfenxinxi_text.setText(profession);

						change_shourutype_text.setText(incomeform);

						yueshouru.setText(yueincome);

						gongjijintext.setText(gjijin);

						shebaotext.setText(shebao);

					}

				} catch (JSONException e) {
					// JSON errors are only logged; the user sees no message.
					e.printStackTrace();
					LoadingDialog.dismissDialog();
				}

			}

			// Network failure only closes the dialog; fields keep whatever they held before.
			@Override
			public void onFailure(HttpException error, String msg) {

				LoadingDialog.dismissDialog();
			}
		});
	}

	/**
	 * Sends the current profile under operation code "User_sfxx"; the server's reply text is shown
	 * as a toast.
	 */
	private void upData() {
		RequestParams params = new RequestParams();
		params.addHeader("Content-Type", "application/json;charset=utf-8");
		JSONObject json = new JSONObject();
		JSONObject head = new JSONObject();
		JSONObject field = new JSONObject();
		try {
			head.put("code", "User_sfxx");
			field.put("uid", SPUtils.getUserId(getActivity()));
			// With org.json, put with a null value removes the key, so fields never set are left
			// out of the payload instead of being sent as null.
			field.put("profession", profession);
			field.put("incomeform", incomeform);
			field.put("yueincome", yueincome);
			field.put("company", company);
			field.put("worktime", worktime);
			field.put("gjijin",gjijin);
			field.put("shebao", shebao);
			json.put("head", head);
			json.put("field", field);

			// Same UTF-8 encoding as getData; if building the JSON throws, the exception is only
			// logged and send is still called.
			StringEntity s = new StringEntity(json.toString(), "UTF-8");
			params.setBodyEntity(s);
		} catch (Exception e) {

			e.printStackTrace();

		}

		HttpUtils util = MyApp.getInstance().getHttpUtils();
		// Posts to the same endpoint as getData; the head code is what selects the save operation.
		util.send(HttpMethod.POST, "https://www.loanservice.example/service.php", params, new RequestCallBack<Object>() {
			@Override
			public void onSuccess(ResponseInfo<Object> responseInfo) {
				// The reply can arrive after the fragment is detached, and the Toast below needs a
				// non-null activity, so the callback returns early in that case.
				if (getActivity() == null) return;
				String result = responseInfo.result.toString();

				LoadingDialog.dismissDialog();
				try {
					JSONObject all = new JSONObject(result);

					JSONObject head = all.getJSONObject("head");
					String res_code = head.getString("res_code");

					String res_msg = head.getString("res_msg");
					String res_arg = head.getString("res_arg");
					// res_arg is shown for every reply, success or not, so the server controls the
					// message the user sees.
					Toast.makeText(getActivity(), res_arg, Toast.LENGTH_SHORT).show();
					// A success code triggers no further local action; the fields already hold
					// what was sent.
					if (res_code.equals("0000")) {
						;

					}

				} catch (JSONException e) {
					e.printStackTrace();
					LoadingDialog.dismissDialog();
				}

			}

			// On network failure nothing is shown to the user and the edited fields stay in
			// memory, so tapping save again resends them.
			@Override
			public void onFailure(HttpException error, String msg) {

				LoadingDialog.dismissDialog();
			}
		});
	}

}
