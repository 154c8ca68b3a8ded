/*
 * Shows a consent screen before face recognition. The hospital name and a tip naming the user come
 * from the fragment arguments, and the next button acts only once the agreement box is ticked.
 * Ticking the checkbox or tapping its row goes through setAgreed, which keeps the flag, the
 * checkbox and the button style in step. Next then asks AndPermission for the camera. A grant
 * opens the face detection screen on the host WebActivity; a denial either asks again or opens the
 * settings dialog, and returning from settings asks again from onActivityResult.
 */
package com.braberen.health.ui.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionNo;
import com.yanzhenjie.permission.PermissionYes;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.braberen.health.R;
import com.braberen.health.shadowhelper.ShadowConfig;
import com.braberen.health.shadowhelper.ShadowHelper;
import com.braberen.health.ui.WebActivity;
import com.braberen.health.utils.BaseFragment;
import com.braberen.health.utils.DensityUtil;
import com.braberen.health.utils.LogUtils;

import java.util.List;

public class PreviousFaceDetectionFragment extends BaseFragment {

    /**
     * Links each request to the PermissionYes and PermissionNo handlers below. Every request in
     * this class, re-requests included, uses it, so the same handlers always get the result.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 102;//相机权限申请requestCode

    private TextView cancelView;
    private TextView hospitalView;
    private TextView tipView;
    private TextView nextView;
    private TextView protocolView;
    private CheckBox agreeCheckBox;
    private LinearLayout protocolLayout;

    /**
     * Shadows the protected activity field of BaseFragment. Both fields are set in onCreate, and
     * this one is used for the WebActivity navigation calls.
     */
    private WebActivity activity;

    private String hospitalName;
    private String userName;
    /**
     * Consent state read by the next click. It starts false, so a new screen shows the unagreed
     * button style.
     */
    private boolean agreed=false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects the host to be a WebActivity. super.onCreate has already filled the
        // base class field the same way.
        activity= (WebActivity) getActivity();
        Bundle arguments=getArguments();
        if(arguments!=null){
            hospitalName=arguments.getString("hospitalName");
            userName=arguments.getString("userName");
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_previous_face_detection,container,false);
        cancelView=view.findViewById(R.id.tv_cancel);
        hospitalView=view.findViewById(R.id.tv_hospital);
        tipView=view.findViewById(R.id.tv_tip);
        nextView=view.findViewById(R.id.tv_next);
        protocolView=view.findViewById(R.id.tv_checkProtocol);
        agreeCheckBox=view.findViewById(R.id.cb_agree);
        protocolLayout=view.findViewById(R.id.ll_Protocol);
        // This runs before bindListeners, so setChecked fires no change listener here; it only
        // styles the button for the current flag.
        setAgreed(agreed);
        return view;
    }

    @Override
    public void bindListeners() {
        cancelView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAgreed(isChecked);
            }
        });
    }

    @Override
    public void initData() {
        hospitalView.setText(hospitalName);
        // A null userName is formatted as the text null, because %s prints null arguments that
        // way.
        tipView.setText(String.format("人脸识别验证你的身份信息，请确保你是 %s 本人操作",userName));
    }

    @Override
    public void handleClick(View v) {
        switch(v.getId()){
            case R.id.tv_cancel:
                popFragment();
                break;
            case R.id.tv_next:
                // Without consent the click is ignored and no message is shown.
                if(agreed){
                    // callback(this) lets AndPermission find the annotated handlers in this class
                    // by request code. rationaleListener is used when an explanation should be
                    // shown before asking.
                    AndPermission.with(this)
                            .requestCode(CAMERA_PERMISSION_REQUEST_CODE)
                            .permission(Manifest.permission.CAMERA)
                            .rationale(rationaleListener)
                            .callback(this)
                            .start();
                }
                break;
            case R.id.tv_checkProtocol:
                activity.openFaceDetectionProtocolFragment();
                break;
            case R.id.ll_Protocol:
                // Tapping anywhere on the row toggles consent. setAgreed updates the checkbox,
                // whose listener calls setAgreed once more with the same value. It stops there,
                // because setChecked with an unchanged state fires no callback.
                setAgreed(!agreed);
                break;
        }
    }

    /**
     * Stores the flag, mirrors it on the checkbox and restyles the next button. When agreed the
     * button gets a two-colour gradient; otherwise it gets a single flat colour. Each style has
     * its own shadow colour, and both use a 30dp corner radius and a 5dp downward shadow.
     */
    private void setAgreed(boolean agreed) {
        this.agreed=agreed;
        agreeCheckBox.setChecked(agreed);
        if(agreed){
            ShadowConfig.Builder builder = new ShadowConfig.Builder()
                    .setShadowColor(Color.parseColor("#55dde2fe"))
                    .setColors(new int[]{0xFF758DFB, 0xFF518AFF})
                    .setCornerRadius(DensityUtil.dip2px(30))
                    .setShadowDx(0)
                    .setShadowDy(DensityUtil.dip2px(5));
            ShadowHelper.applyShadow(nextView, builder);
        }else{
            ShadowConfig.Builder builder = new ShadowConfig.Builder()
                    .setShadowColor(Color.parseColor("#55999999"))
                    .setColor(Color.parseColor("#989cab"))
                    .setCornerRadius(DensityUtil.dip2px(30))
                    .setShadowDx(0)
                    .setShadowDy(DensityUtil.dip2px(5));
            ShadowHelper.applyShadow(nextView, builder);
        }
    }

    /**
     * Used when AndPermission reports that a rationale is needed. The positive button calls
     * rationale.resume() to continue the pending camera request; the negative button only closes
     * the dialog.
     */
    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            AlertDialog.newBuilder(activity)
                    .setTitle("获取权限提示")
                    .setMessage("相机权限被拒绝，无法进行人脸识别")
                    .setPositiveButton("去设置",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    rationale.resume();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                    .show();
        }
    };

    /**
     * AndPermission calls this once the camera is granted. It hands over to the host, which opens
     * the face detection screen.
     */
    @PermissionYes(CAMERA_PERMISSION_REQUEST_CODE)
    private void getCamera_FacePermissionYes(List<String> grantedPermissions) {
        LogUtils.e("PreviousFaceDetectionFragment","申请相机权限成功");
        activity.openFaceDetectionFragment();
    }

    @PermissionNo(CAMERA_PERMISSION_REQUEST_CODE)
    private void getCamera_FacePermissionNo(List<String> deniedPermissions){
        LogUtils.e("PreviousFaceDetectionFragment","申请相机权限失败");
        // 用户否勾选了不再提示并且拒绝了权限，那么提示用户到设置中授权。
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            // Request code 11002 is passed on to the settings screen; onActivityResult matches it
            // to ask for the camera again on return.
            AndPermission.defaultSettingDialog(this, 11002)
                    .setTitle("获取权限提示")
                    .setMessage( "相机权限被拒绝，无法进行人脸识别")
                    .setPositiveButton("去设置")
                    .show();
        } else {
            // 需要再次申请权限
            String[] permissions = new String[deniedPermissions.size()];
            // toArray fills an array sized to the denied list, so only the permissions just
            // refused are asked for again, through the same handlers.
            AndPermission.with(this)
                    .requestCode(CAMERA_PERMISSION_REQUEST_CODE)
                    .permission(deniedPermissions.toArray(permissions))
                    .rationale(rationaleListener)
                    .callback(this)
                    .start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from settings with 11002 starts a fresh camera request whose outcome reaches
        // the same annotated handlers, so a grant made in settings moves on to face detection.
        // resultCode is not checked, because the new request reads the grant state itself.
        switch (requestCode) {
            //相机权限设置返回时
            case 11002:
                AndPermission.with(this)
                        .requestCode(CAMERA_PERMISSION_REQUEST_CODE)
                        .permission(Manifest.permission.CAMERA)
                        .rationale(rationaleListener)
                        .callback(this)
                        .start();
                break;
        }
    }

    /**
     * This fragment opens no note dialog, so both BaseFragment dialog hooks are left empty.
     */
    @Override
    protected void onPositiveClick(int requestCode) {

    }

    @Override
    protected void onNegativeClick(int requestCode) {

    }

    /**
     * The argument keys must match the ones onCreate reads back.
     */
    public static PreviousFaceDetectionFragment newInstance(String hospitalName,String userName) {
        PreviousFaceDetectionFragment fragment = new PreviousFaceDetectionFragment();
        Bundle args = new Bundle();
        args.putString("hospitalName",hospitalName);
        args.putString("userName",userName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
