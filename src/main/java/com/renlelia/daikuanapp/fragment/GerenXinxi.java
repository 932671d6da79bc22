/*
 * Shows and edits the logged-in user's profile. onCreateView binds the rows, builds the image
 * options and fetches the profile from the service. Each row then opens either an editor activity
 * through startActivityForResult or a picker sheet, and the returned values go into the private
 * fields and labels. The save button posts those fields as one edit request, while the avatar is
 * uploaded on its own as soon as a gallery pick or camera shot returns. All three requests share
 * one JSON envelope, {"head":{"code":...},"field":{...}}, keyed by the uid from SPUtils, and
 * mCameraPath carries the image path from the picker or camera launch to onActivityResult and
 * upLoadIcon.
 */
package com.renlelia.daikuanapp.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.daikuanapp.MyApp;
import com.renlelia.daikuanapp.R;
import com.renlelia.daikuanapp.activity.ChooseCity;
import com.renlelia.daikuanapp.activity.GexingQianming;
import com.renlelia.daikuanapp.activity.Shenfenzheng;
import com.renlelia.daikuanapp.activity.XiugaiName;
import com.renlelia.daikuanapp.utils.ActionSheetDialog;
import com.renlelia.daikuanapp.utils.CircleImageView;
import com.renlelia.daikuanapp.utils.ImageUtils;
import com.renlelia.daikuanapp.utils.LoadingDialog;
import com.renlelia.daikuanapp.utils.PicturePath;
import com.renlelia.daikuanapp.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class GerenXinxi extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; init reads every child view from it, so init must run
     * after inflation.
     */
    private View view;
    private LinearLayout change_wenhua, change_wife, change_city, change_idcard,
            change_phone, change_gexing, change_name, change_head;
    private TextView wife_text, wenhua_text, moble, cname, change_gexing_text,
            gerencity, idcard_text;
    private Button gerenxinxi_save;
    private CircleImageView headicon;
    /**
     * Province, city and district display names returned by ChooseCity; only the city name is
     * shown, and none of the three is sent to the server.
     */
    private String shengfenstr, chengshistr, xianqustr;
    /**
     * Request code for the camera intent; onActivityResult matches it to treat the file at
     * mCameraPath as the new avatar.
     */
    private static final int IMAGE_CAMERA = 2;
    /**
     * Request code for the gallery chooser; it is kept distinct from IMAGE_CAMERA and from the
     * literal codes 20 and 50 to 52 so that onActivityResult can tell the results apart.
     */
    private static final int IMAGE_PICTURE = 3;
    /**
     * The profile values below are filled by getData or by editor results and sent as they stand
     * by upData; a field still null at save time is dropped from the request, since org.json's put
     * removes the key for a null value.
     */
    private String nickname;
    private String province;
    private String signature;
    private String city;
    private String county;
    private String IDNo;
    private String edulevel;
    private String marriage;
    private DisplayImageOptions options;
    /**
     * Only getData sets mobile; no row in this screen edits it, so upData sends back the loaded
     * value.
     */
    private String mobile;
    private String card;
    /**
     * Absolute path of the current avatar image, set by getOutputMediaFileUri before the camera
     * starts or from the gallery result, then read by onActivityResult and upLoadIcon.
     */
    private String mCameraPath;
    private String qianming;

    /**
     * Request code passed with the permission request in setHeadIcon.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * All three permissions are requested together whenever camera access is missing, so one
     * prompt covers gallery reads, writing the camera file and the camera itself.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA };

    /**
     * Order matters: init needs the inflated view, and initImageLoader must set options before
     * getData's callback passes them to displayImage.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.gerenxinxi, container, false);
        init();
        initImageLoader();
        getData();
        return view;
    }

    /**
     * Looks up every row and label once and routes all row clicks and the save button to this
     * fragment's onClick.
     */
    private void init() {
        moble = (TextView) view.findViewById(R.id.moble);
        gerencity = (TextView) view.findViewById(R.id.gerencity);
        idcard_text = (TextView) view.findViewById(R.id.idcard_text);
        change_gexing_text = (TextView) view.findViewById(R.id.gexing_text);
        cname = (TextView) view.findViewById(R.id.cname);
        headicon = (CircleImageView) view.findViewById(R.id.headicon);
        wife_text = (TextView) view.findViewById(R.id.wife_text);
        wenhua_text = (TextView) view.findViewById(R.id.wenhua_text);
        change_wenhua = (LinearLayout) view.findViewById(R.id.change_wenhua);
        change_wife = (LinearLayout) view.findViewById(R.id.change_wife);
        change_city = (LinearLayout) view.findViewById(R.id.change_city);
        change_idcard = (LinearLayout) view.findViewById(R.id.change_idcard);
        change_phone = (LinearLayout) view.findViewById(R.id.change_phone);
        change_gexing = (LinearLayout) view.findViewById(R.id.change_gexing);
        change_name = (LinearLayout) view.findViewById(R.id.change_name);
        change_head = (LinearLayout) view.findViewById(R.id.change_head);
        gerenxinxi_save = (Button) view.findViewById(R.id.gerenxinxi_save);

        change_wenhua.setOnClickListener(this);
        change_wife.setOnClickListener(this);
        change_city.setOnClickListener(this);
        change_idcard.setOnClickListener(this);
        change_phone.setOnClickListener(this);
        change_gexing.setOnClickListener(this);
        change_name.setOnClickListener(this);
        change_head.setOnClickListener(this);
        gerenxinxi_save.setOnClickListener(this);
    }

    /**
     * Dispatches by view id; the editor activities use the request codes that onActivityResult
     * switches on, while marriage and education are chosen in place and only stored until the next
     * save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Nothing but the avatar reaches the server until this button is pressed; edits made
            // through the rows only live in the fields.
            case R.id.gerenxinxi_save:
                upData();
                break;
            case R.id.change_head://设置头像
                setHeadIcon();
                break;
            case R.id.change_name://修改姓名
                // Code 50 comes back as the "name" extra, which is shown in cname and stored as
                // nickname.
                Intent name = new Intent(getActivity(), XiugaiName.class);
                startActivityForResult(name, 50);
                break;
            case R.id.change_gexing://个性签名
                Intent gexing = new Intent(getActivity(), GexingQianming.class);
                startActivityForResult(gexing, 51);
                break;
            case R.id.change_idcard://实名认证
                // Code 52 comes back as the "card" extra, which is stored as IDNo and shown in
                // idcard_text.
                Intent idcard = new Intent(getActivity(), Shenfenzheng.class);
                startActivityForResult(idcard, 52);
                break;
            case R.id.change_city:
                // Code 20 comes back with the names and ids of the chosen province, city and
                // district.
                Intent city = new Intent(getActivity(), ChooseCity.class);
                startActivityForResult(city, 20);
                break;
            case R.id.change_wife:
                // Built with setCancelable(false) and setCanceledOnTouchOutside(false); each item
                // writes the same text to the label and to marriage, so what upData sends matches
                // what is shown.
                new ActionSheetDialog(getActivity()).builder()
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem("未婚", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wife_text.setText("未婚");
                                        marriage = "未婚";
                                    }
                                })
                        .addSheetItem("已婚", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wife_text.setText("已婚");
                                        marriage = "已婚";
                                    }
                                }).show();
                break;
            case R.id.change_wenhua:
                // Unlike the marriage sheet, this one closes on an outside touch, which leaves
                // edulevel unchanged.
                new ActionSheetDialog(getActivity())
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("高中", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wenhua_text.setText("高中");
                                        edulevel = "高中";
                                    }
                                })
                        .addSheetItem("大专", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wenhua_text.setText("大专");
                                        edulevel = "大专";
                                    }
                                })
                        .addSheetItem("本科", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wenhua_text.setText("本科");
                                        edulevel = "本科";
                                    }
                                })
                        .addSheetItem("硕士", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wenhua_text.setText("硕士");
                                        edulevel = "硕士";
                                    }
                                })
                        .addSheetItem("博士", ActionSheetDialog.SheetItemColor.Black,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        wenhua_text.setText("博士");
                                        edulevel = "博士";
                                    }
                                }).show();
                break;
        }
    }

    /**
     * Requests the permissions if the camera is not yet granted, then shows the source dialog at
     * once without waiting for the answer; the camera choice re-checks the permission and does
     * nothing while it is still denied.
     */
    private void setHeadIcon() {
        //动态权限
        int permission=ActivityCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CAMERA);
        if ( permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        final CharSequence[] items = { "相册", "拍照"};
        AlertDialog dlg = new AlertDialog.Builder(getActivity())
                .setTitle("选择图片来源")
                .setItems(items, new DialogInterface.OnClickListener() {
                    // item is the index into items: 0 opens the gallery, and 1 opens the camera.
                    public void onClick(DialogInterface dialog, int item) {
                        // 这里item是根据选择的方式
                        if(item ==0){
                            //相册
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                // CATEGORY_OPENABLE limits the choices to content that can be
                                // opened as a stream; the returned Uri is later passed to
                                // PicturePath.getPath.
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");
                                startActivityForResult(Intent.createChooser(intent, "选择图片"), IMAGE_PICTURE);
                        }else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            //照相
                                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Sets mCameraPath as a side effect, which the IMAGE_CAMERA branch
                                // relies on because it reads the path from that field, not from
                                // the result intent.
                                Uri capturedImageUri = getOutputMediaFileUri(); // 创建文件
                                openCameraIntent
                                        .putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                                // With EXTRA_OUTPUT set, the camera writes the full image to that
                                // file instead of returning it in the intent.
                                startActivityForResult(openCameraIntent, IMAGE_CAMERA);
                            }
                        }
                }).create();
                dlg.show();
    }

    /**
     * 创建一个存储图片的File文件，通过Uri.fromFile(file)转化为Uri格式
     */
    protected Uri getOutputMediaFileUri() {
        // Images go under a "Night" folder inside the shared Pictures directory; if the folder is
        // missing and cannot be created, null is returned and mCameraPath keeps its previous
        // value.
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Night");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        // The name is built from a timestamp to the second, IMG_ + yyyyMMdd_HHmmss + .jpg, so two
        // shots within the same second map to the same file.
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator
                + "IMG_" + timeStamp + ".jpg");
        // Recorded before the camera starts, because onActivityResult has only this field to find
        // the file.
        this.mCameraPath=mediaFile.getAbsolutePath();
        return Uri.fromFile(mediaFile);
    }

        /**
         * Matches each request code used in onClick and setHeadIcon; results without data are
         * ignored, so backing out of an editor leaves the old value both on screen and in the
         * fields.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // 如果是直接从相册获取
                case IMAGE_PICTURE:
                    if(data != null){
                        // Resolves the picked Uri to a file path, previews a scaled-down bitmap
                        // and uploads at once, so the avatar needs no save press.
                        mCameraPath = PicturePath.getPath(getActivity(),data.getData());
                        headicon.setImageBitmap(ImageUtils.getSmallBitmap(mCameraPath));
                        upLoadIcon();
                    }
                    break;
                // 如果是调用相机拍照时
                case IMAGE_CAMERA:
                    // Requires RESULT_OK, so a cancelled shot neither changes the preview nor
                    // uploads.
                    if(resultCode == Activity.RESULT_OK && mCameraPath != null){
                        headicon.setImageBitmap(ImageUtils.getSmallBitmap(mCameraPath));
                        //上传图片
                        upLoadIcon();
                    }
                    break;
                case 20:
                    if (data != null) {
                        // Only the city name is shown, but the three ids go into province, city
                        // and county for upData.
                        shengfenstr = data.getExtras().getString("sheng");
                        chengshistr = data.getExtras().getString("shi");
                        xianqustr = data.getExtras().getString("qu");
                        province = data.getExtras().getString("shengid");
                        city = data.getExtras().getString("shiid");
                        county = data.getExtras().getString("quid");
                        gerencity.setText(chengshistr);
                    }
                    break;
                case 50:
                    if (data != null) {
                        nickname = data.getExtras().getString("name");
                        cname.setText(nickname);
                    }
                    break;
                // The signature arrives under "qianming" and is stored in signature, not in the
                // qianming field.
                case 51:
                    if (data != null) {
                        signature = data.getExtras().getString("qianming");
                        change_gexing_text.setText(signature);
                    }
                    break;
                case 52:
                    if (data != null) {
                        IDNo = data.getExtras().getString("card");
                        idcard_text.setText(IDNo);
                    }
                    break;
            }
        }

    /**
     * 上传数据
     */
    private void upData(){
        // Builds the User_edit request from the fields as they are now; loaded values are sent
        // back unchanged unless edited.
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject object = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            head.put("code", "User_edit");
            body.put("uid", SPUtils.getUserId(getActivity()));
            body.put("nickname", nickname);
            body.put("signature", signature);
            body.put("mobile", mobile);
            body.put("idno", IDNo);
            body.put("province", province);
            body.put("city", city);
            // getData never sets county, so county is sent only after a city has been chosen since
            // the fragment was created.
            body.put("county", county);
            body.put("marriage", marriage);
            body.put("edulevel", edulevel);
            object.put("head", head);
            object.put("field", body);
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent asynchronously through the shared HttpUtils from MyApp; the callbacks run later,
        // possibly after the fragment has left its activity.
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loanapp.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // Returns early when the fragment is detached, so no toast is shown and the
                // loading dialog is left as it is.
                if (getActivity() == null) return;
                String result = responseInfo.result.toString();
                LoadingDialog.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("head");
                    String res_code = jsonObject.getString("res_code");
                    String res_msg = jsonObject.getString("res_msg");
                    String res_arg = jsonObject.getString("res_arg");
                    // The server's res_arg text is shown whatever res_code says, so success and
                    // error messages both reach the user this way.
                    Toast.makeText(getActivity(), res_arg, Toast.LENGTH_SHORT).show();
                    if (res_code.equals("0000")) {
                        //保存数据成功
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.dismissDialog();
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LoadingDialog.dismissDialog();
            }
        });
    }

    /**
     * 上传头像
     */
    private void upLoadIcon() {
        // Does nothing without a path, which happens when neither the gallery nor the camera
        // produced one.
        if (mCameraPath != null) {
            // The avatar travels inside the JSON as a string that ImageUtils makes from the scaled
            // bitmap, not as a file part.
            String headstr = ImageUtils.bitmaptoString(ImageUtils
                    .getSmallBitmap(mCameraPath));
            // This dialog is closed in the success, parse-error and failure callbacks.
            LoadingDialog.showDialog(getActivity(), "", true);
            RequestParams params = new RequestParams();
            params.addHeader("Content-Type", "application/json;charset=utf-8");
            JSONObject object = new JSONObject();
            JSONObject head = new JSONObject();
            JSONObject body = new JSONObject();
            try {
                head.put("code", "User_face");
                body.put("uid", SPUtils.getUserId(getActivity()));
                body.put("avatar", headstr);
                object.put("head", head);
                object.put("field", body);
                StringEntity entity = new StringEntity(object.toString(), "UTF-8");
                params.setBodyEntity(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loanapp.example/service.php", params, new RequestCallBack<Object>() {

                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    // Same detach check as in upData, made before the reply is read.
                    if (getActivity() == null) return;
                    String result = responseInfo.result.toString();
                    LoadingDialog.dismissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("head");
                        String res_code = jsonObject.getString("res_code");
                        String res_msg = jsonObject.getString("res_msg");
                        String res_arg = jsonObject.getString("res_arg");
                        Toast.makeText(getActivity(), res_arg, Toast.LENGTH_SHORT).show();
                        if (res_code.equals("0000")) {
                            //上传头像成功
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoadingDialog.dismissDialog();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LoadingDialog.dismissDialog();
                }
            });
        }

    }

    /**
     * 获取个人信息
     */
    private void getData() {
        // Runs on every onCreateView, so a successful reply replaces any unsaved edits held in the
        // fields.
        LoadingDialog.showDialog(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Content-Type", "application/json;charset=utf-8");
        JSONObject object = new JSONObject();
        JSONObject head = new JSONObject();
        JSONObject body = new JSONObject();
        try {
            // The request carries only the uid; the reply's "body" object holds the profile.
            head.put("code", "Publics_loaninfo");
            body.put("uid", SPUtils.getUserId(getActivity()));
            object.put("head", head);
            object.put("field", body);
            StringEntity entity = new StringEntity(object.toString(), "UTF-8");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApp.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, "https://www.loanapp.example/service.php", params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                // All parsing runs inside one try: a missing key in body stops the fill there,
                // leaving earlier fields set and later ones untouched, and then shows the
                // inter_error toast.
                String result = responseInfo.result.toString();
                LoadingDialog.dismissDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject head = jsonObject.getJSONObject("head");
                    String res_code = head.getString("res_code");
                    String res_msg = head.getString("res_msg");
                    String res_arg = head.getString("res_arg");
                    // Any other res_code leaves the labels as they were, without a message.
                    if (res_code.equals("0000")) {
                        JSONObject body = jsonObject.getJSONObject("body");
                        nickname = body.getString("nickname");
                        mobile = body.getString("mobile");
                        // Loads the avatar URL with the rounded, cached options built in
                        // initImageLoader.
                        ImageLoader.getInstance().displayImage(body.getString("avatar"), headicon, options);
                        marriage = body.getString("marriage");
                        edulevel = body.getString("edulevel");
                        signature = body.getString("signature");
                        IDNo = body.getString("idno");
                        moble.setText(body.getString("mobile"));
                        wenhua_text.setText(edulevel);
                        wife_text.setText(marriage);
                        cname.setText(nickname);
                        // The city label uses the server's cityname, while province and city keep
                        // the ids that upData sends back; county is not read here.
                        province = body.getString("province");
                        city = body.getString("city");
                        change_gexing_text.setText(body.getString("signature"));
                        gerencity.setText(body.getString("cityname"));
                        idcard_text.setText(IDNo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LoadingDialog.dismissDialog();
                    Toast.makeText(getActivity(), getString(R.string.inter_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LoadingDialog.dismissDialog();
            }
        });
    }
    /**
     * 初始化图片加载对象
     */
    public void initImageLoader() {
        // Memory and disk caching avoid refetching the avatar; RGB_565 uses 2 bytes per pixel
        // instead of 4, IN_SAMPLE_INT decodes at an integer downscale, and
        // RoundedBitmapDisplayer(20) rounds the corners with a 20-pixel radius.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }
}
