/*
 * Runs a front-camera face check inside a fragment and returns the captured face to the host page.
 * Frames from the detector arrive in the data listener. A single face inside the accepted
 * rectangle starts two timers: a tip timer that updates the blink prompt each second, and a 5 s
 * capture timer that sets faceReady. Any rejected frame calls resetDetection, which cancels both
 * timers. Once faceReady is set, the next accepted frame takes a JPEG, which is then scaled,
 * rotated and saved with a square avatar crop. Luban then compresses the saved photo, and the
 * result is base64-encoded and passed to a JavaScript function through activity.loadUrl.
 */
package com.braberen.health.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.barlibrary.ImmersionBar;
import com.braberen.health.R;
import com.braberen.health.utils.Base64Util;
import com.braberen.health.utils.BaseFragment;
import com.braberen.health.utils.MyLog;
import com.braberen.health.utils.MyUtils;
import com.braberen.health.utils.ToastUtil;
import com.braberen.health.viseface.CameraPreview;
import com.braberen.health.viseface.CircleCameraLayout;
import com.braberen.health.viseface.DetectorData;
import com.braberen.health.viseface.DetectorProxy;
import com.braberen.health.viseface.FaceUtil;
import com.braberen.health.viseface.ICameraCheckListener;
import com.braberen.health.viseface.IDataListener;
import com.braberen.health.viseface.SystemFaceDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 人脸识别
 */
public class FaceDetectionFragment extends BaseFragment {
    /**
     * Shown while a photo is being taken and processed.
     */
    private ImageView detectingView;
    private CircleCameraLayout cameraLayout;
    private CircleCameraLayout faceRectLayout;
    private CameraPreview cameraPreview;
    private Bitmap faceBitmap;

    /**
     * Timers are rebuilt on every start because a cancelled java.util.Timer cannot schedule new
     * tasks. Detector callbacks, timer threads and the UI thread all touch these fields, so they
     * are volatile.
     */
    private volatile Timer timer;
    private volatile Timer tipTimer;
    private volatile TimerTask captureTask;
    private volatile TimerTask tipTask;
    /**
     * Set once a picture is requested. Nothing here clears it, so it blocks further captures and
     * stops tip updates for the rest of this fragment.
     */
    private volatile boolean capturing = false;
    /**
     * Set by captureTask after 5 s without a reset, and cleared by resetDetection. tryCapture
     * takes a photo only while it is true.
     */
    private volatile boolean faceReady = false;
    /**
     * Keeps startTimers from restarting the timers on every accepted frame. It is cleared by
     * captureTask and by resetDetection.
     */
    private volatile boolean timersScheduled = false;

    private TextView cancelView;
    private TextView tipView;
    /**
     * The last detector result, kept so saveCapturedPicture can crop around the first face rect.
     */
    private DetectorData detectorData;
    /**
     * Set by saveCapturedPicture to the cache file face/photo.jpg. compressAndRecognize reads it
     * afterwards, so it must not be used before a capture.
     */
    private File photoFile;
    private File avatarFile;
    private DetectorProxy detectorProxy;

    private final int maxRetryCount = 5;
    /**
     * Counts down from 5 as the tip timer ticks and goes back to 5 on every reset. It picks which
     * prompt text is shown.
     */
    private volatile int retryCount = maxRetryCount;


    /**
     * Attaches an empty argument bundle.
     */
    public static FaceDetectionFragment newInstance() {
        FaceDetectionFragment fragment = new FaceDetectionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_face_detection, container, false);
        cancelView = view.findViewById(R.id.tv_cancel);
        tipView = view.findViewById(R.id.tv_tip);
        detectingView = view.findViewById(R.id.iv_detecting);
        // Both fields point to the same view: one supplies the face-rect overlay and the other
        // hosts the preview.
        faceRectLayout = view.findViewById(R.id.rootLayout);
        cameraLayout = view.findViewById(R.id.rootLayout);

        MyLog.d("状态栏高 "+ ImmersionBar.getStatusBarHeight(activity));
        return view;
    }

    @Override
    public void bindListeners() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Any existing children are removed first, so only one preview sits in the layout.
        cameraPreview = new CameraPreview(activity);
        cameraLayout.removeAllViews();
        cameraLayout.setCameraPreview(cameraPreview);

        MyLog.d("手机型号 "+DeviceUtils.getModel());
        MyUtils.writeLog("手机型号"+ DeviceUtils.getModel());

        SystemFaceDetector systemFaceDetector = new SystemFaceDetector();
        IDataListener iDataListener = new IDataListener() {
            @Override
            public void onDetectorData(DetectorData data) {
                // Stored before the checks so a later capture crops with the most recent rect,
                // even if this frame is rejected.
                detectorData = data;
                if (data.getFacesCount() == 1) {
                    Rect rect = data.getFaceRects()[0];
                    MyLog.d("发现一张人脸 " + " left:" + rect.left + " top:" + rect.top + " right:" + rect.right + " bottom:" + rect.bottom);

                    MyUtils.writeLog("人脸识别1 FaceUtil.force " + FaceUtil.force);

                    MyLog.d("FaceUtil.force "+FaceUtil.force);

                    boolean canCapture = false;

                    // The rect is accepted if it fits any one of the three boxes below: the forced
                    // box (only when FaceUtil.force is true), the default box, or the box for one
                    // device model string. For example, a rect with left 100, top 600, right 900
                    // and bottom 1500 fits the default box.
                    if (FaceUtil.force) {
                        if (rect.bottom < 1700 && rect.left > -550 && rect.right < 500 && rect.top > 250) {
                            canCapture = true;
                        }
                    }

                    if (rect.bottom < 1700 && rect.left > 25 && rect.right < 1000 && rect.top > 500) {
                        canCapture = true;
                    }

                    // MIX2 机型单独的人脸范围
                    if("MIX2".equals(DeviceUtils.getModel())&& rect.bottom<1400 && rect.left>50 && rect.right<1000 && rect.top>300){
                        canCapture = true;
                    }

                    // Each accepted frame keeps the capture going. A single rejected frame, or a
                    // frame with zero faces or more than one, cancels the timers and restarts the
                    // 5 s wait.
                    if (canCapture) {
                        tryCapture();
                    } else {
                        resetDetection();
                    }
                } else {
                    resetDetection();
                }
            }
        };

        // Asks for the front camera at 1,000,000 pixels or more and up to 5 faces. Rects are drawn
        // in the given colour on the overlay view, and the check listener only logs. The listener
        // above accepts a frame only when exactly one face is found.
        detectorProxy = new DetectorProxy.Builder(cameraPreview)
                .setCheckListener(createCheckListener())
                .setFaceDetector(systemFaceDetector)
                .setDataListener(iDataListener)
                .setFaceRectView(faceRectLayout.getFaceRectView())
                .setDrawFaceRect(true)
                .setMinCameraPixels(1000 * 1000)
                .setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT)
                .setMaxFacesCount(5)
                .setFaceIsRect(false)
                .setFaceRectColor(Color.rgb(255, 203, 15))
                .build();


        if (detectorProxy != null) {
            detectorProxy.startDetect();
        }
    }

    /**
     * startTimers does nothing if timers are already pending. After captureTask has fired it is
     * free again, so the first accepted frame after 5 s restarts the timers, finds faceReady true
     * and takes the photo. resetDetection then stops the tip timer and clears faceReady.
     */
    private void tryCapture() {
        startTimers();
        if (!capturing && faceReady) {
            takePhoto();
            resetDetection();
        }
    }

    /**
     * The UI change is posted because this runs on the detector's callback thread.
     */
    private void takePhoto() {
        capturing = true;
        activity.runOnUiThread(() -> detectingView.setVisibility(View.VISIBLE));

        // takePicture is given a shutter callback that does nothing, no raw callback, and a JPEG
        // callback that receives the encoded bytes.
        cameraPreview.getCamera().takePicture(
                () -> {
                    /*Nothing*/
                },
                null,
                (data, camera) -> {

                    // Preview and detection are stopped before saving, so no further frames reach
                    // the listener during processing.
                    cameraPreview.getCamera().stopPreview();
                    if (detectorProxy != null) {
                        detectorProxy.release();
                    }
                    // A null return means a cache file could not be prepared, so nothing is
                    // uploaded.
                    if (saveCapturedPicture(data) != null) {
                        compressAndRecognize();
                    }
                }
        );
    }

    /**
     * 压缩，人脸识别，暂存图片
     */
    private void compressAndRecognize() {
        MyLog.d("存在 " +photoFile.exists());
        // Compresses the saved photo.jpg into the face cache directory. ignoreBy(100) leaves files
        // of 100 KB or less uncompressed, and the filter skips empty paths and .gif files. Errors
        // are only printed.
        Luban.with(activity).
                load(photoFile).
                ignoreBy(100).
                setTargetDir(MyUtils.getDiskCacheDir(activity, "face")).
                filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !TextUtils.isEmpty(path) && (!path.toLowerCase().endsWith(".gif"));
                    }
                }).
                setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        faceBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        // The fragment is popped 500 ms later and with state loss allowed. The
                        // upload on the next lines still runs at once, from the bitmap decoded
                        // above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        popFragmentAllowingStateLoss();
                                    }
                                });
                            }
                        }, 500);
                        ToastUtil.showSystemToast("人脸识别中...");

                        uploadFace(faceBitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                }).launch();
    }

    /**
     * Runs both timers at most once per attempt. Old tasks and timers are cancelled before new
     * ones are made.
     */
    private void startTimers() {
        if (timersScheduled) {
            return;
        }
        timersScheduled = true;
        if (captureTask != null) {
            captureTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (tipTask != null) {
            tipTask.cancel();
        }
        if (tipTimer != null) {
            tipTimer.cancel();
        }

        timer = new Timer();
        tipTimer = new Timer();
        captureTask = new TimerTask() {
            @Override
            public void run() {
                // Only arms the capture. The photo itself is taken by the next accepted frame,
                // through tryCapture.
                faceReady = true;
                timersScheduled = false;
            }
        };
        tipTask = new TimerTask() {
            @Override
            public void run() {
                // Posted to the UI thread because TimerTask runs on the timer's own thread.
                activity.runOnUiThread(() -> {
                    if (!capturing) {
                        // With retryCount starting at 5, ticks at 0, 1 and 2 s show the first
                        // prompt and count down to 2. Ticks at 3 and 4 s show the second prompt
                        // and reach 0. Later ticks keep the second prompt and stop counting.
                        if (retryCount < 3) {
                            tipView.setText("请再眨眨眼");
                        } else {
                            tipView.setText("请眨眨眼");
                        }
                        if (retryCount - 1 < 0) {
                            return;
                        }else {
                            retryCount--;
                        }
                    }
                });
            }
        };

        // Capture arms once after 5000 ms. The tip task runs at once and then every 1000 ms.
        timer.schedule(captureTask, 5000);
        tipTimer.schedule(tipTask, 0, 1000);
    }

    /**
     * Called for every rejected frame and after each capture request. It drops faceReady and the
     * timers and restores the retry count.
     */
    private void resetDetection() {
        faceReady = false;
        if (captureTask != null) {
            captureTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        timersScheduled = false;
        if (tipTask != null) {
            tipTask.cancel();
        }
        if (tipTimer != null) {
            tipTimer.cancel();
        }

        retryCount = maxRetryCount;
        // The default prompt is restored only while no capture is running. Any exception from
        // getString is swallowed, so this posted update cannot crash the UI thread.
        activity.runOnUiThread(() -> {
            if (!capturing) {
                try {
                    tipView.setText(getString(R.string.please_watch_screen));
                }catch (Exception x){}
            }
        });
    }

    /**
     * Sends the image to the page as a JPEG data URL. A null bitmap only shows an error toast.
     */
    private void uploadFace(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
        if (faceBitmap != null) {
            String base64 = Base64Util.encodeBitmap(this.faceBitmap);

            activity.runOnUiThread(() -> {
                final String faceData = "data:image/jpeg;base64," + base64;
                // The data URL is built into a JavaScript call. It contains only base64 characters
                // and the fixed prefix, so the single quotes around it are not broken.
                activity.loadUrl("javascript:appReturnFaceRecognitionBase64Str('" + faceData + "')");
            });
        }else {
            ToastUtil.showSystemToast("拍照异常");
        }
    }

    /**
     * 创建检测监听器
     */
    @NonNull
    private ICameraCheckListener createCheckListener() {
        // Only logs the pixel count it receives; ifBright is not used.
        return new ICameraCheckListener() {
            @Override
            public void checkPixels(long pixels, boolean ifBright) {
                MyLog.d("checkPixels" + pixels);

            }
        };
    }

    /**
     * 设置前后摄像头切换
     */
    private void setupCameraSwitch() {
        // Tapping the preview closes the camera, switches between front and back, and reopens it.
        // It does nothing when only one camera exists or no detector was built.
        cameraPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Camera.getNumberOfCameras() == 1) {
                    return;
                }

                if (detectorProxy == null) {
                    return;
                }

                detectorProxy.closeCamera();
                if (Camera.CameraInfo.CAMERA_FACING_FRONT == detectorProxy.getCameraId()) {
                    detectorProxy.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
                } else {
                    detectorProxy.setCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
                }
                detectorProxy.openCamera();
            }
        });
    }

    @Override
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                popFragment();
                break;
        }
    }

    /**
     * 保存拍照图片
     */
    private Bitmap saveCapturedPicture(byte[] bytes) {
        // Both files sit in the face cache directory. An existing file is deleted so the new
        // capture replaces it.
        photoFile = getOrCreateFile(activity, "face", "photo.jpg");
        avatarFile = getOrCreateFile(activity, "face", "avatar.jpg");

        if (photoFile == null || avatarFile == null) {
            return null;
        }

        MyLog.d("kkk avatarFile "+avatarFile.getAbsolutePath());
        MyLog.d("kkk pictureFile "+photoFile.getAbsolutePath());

        if (photoFile.exists()) {
            photoFile.delete();
        }

        if (avatarFile.exists()) {
            avatarFile.delete();
        }

        // An empty rect, with right equal to 0, tells compressAndSave to use a centred square
        // instead of the face position.
        Rect rect = new Rect();
        if (detectorData != null
                && detectorData.getFaceRects() != null
                && detectorData.getFaceRects().length > 0
                && detectorData.getFaceRects()[0].right > 0) {
            rect = detectorData.getFaceRects()[0];
        }
        MyLog.i("save picture start!");
        // The photo's shorter side targets 1500 and the longer side 2000.
        Bitmap bitmap = scaleAndSave(bytes, rect, 1500, 2000, photoFile, avatarFile);
        MyLog.i("save picture complete!");
        return bitmap;
    }

    /**
     * 图片压缩
     */
    private Bitmap scaleAndSave(byte[] bytes, Rect faceRect, float outWidth, float outHeight, File pictureFile, File avatarFile) {
        // The options are passed in only so outWidth and outHeight are filled from the decoded
        // JPEG.
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // The larger ratio is used, so both sides reach at least their targets. For example, a
        // 1920x1080 frame is landscape: 1500/1080 ≈ 1.389 beats 2000/1920 ≈ 1.042, giving
        // 2666x1500.
        float scaleWidth;
        float scaleHeight;
        float scale;
        //计算宽高缩放比例
        if (options.outWidth < options.outHeight) {
            scaleWidth = outWidth / options.outWidth;
            scaleHeight = outHeight / options.outHeight;
            scale = scaleHeight > scaleWidth ? scaleHeight : scaleWidth;
        } else {
            scaleWidth = outWidth / options.outHeight;
            scaleHeight = outHeight / options.outWidth;
            scale = scaleHeight > scaleWidth ? scaleHeight : scaleWidth;
        }
        // scaleBitmap recycles its source. The check below skips the recycle call when the source
        // is already recycled.
        Bitmap scaleBitmap = scaleBitmap(bitmap, (int) (options.outWidth * scale), (int) (options.outHeight * scale));
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return compressAndSave(scaleBitmap, faceRect, 1536, pictureFile, avatarFile);
    }

    /**
     * 存储
     */
    private Bitmap compressAndSave(Bitmap bitmap, Rect faceRect, int picSize, File pictureFile, File avatarFile) {
        // 将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality starts at 100.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        // 超过 picSize KB 时每次降低 5 的质量重新压缩
        while (baos.toByteArray().length / 1024 > picSize) {
            baos.reset();
            // Drops quality by 5 per pass until the JPEG is at most picSize KB (1536 here). The
            // final quality is then reused to write the rotated photo, so its size follows the
            // same setting.
            options -= 5;
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }

        FileOutputStream fos = null;
        FileOutputStream fos3 = null;
        Bitmap oval = bitmap;
        Bitmap fp = null;
        try {
            fos = new FileOutputStream(pictureFile);

            Bitmap bm = bitmap;
            // The front camera is rotated by 360 minus the display orientation, and the back
            // camera by the orientation itself. For example, an orientation of 90 rotates front
            // images by 270.
            if (cameraPreview != null) {
                if (cameraPreview.getCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    bm = rotateBitmap(360 - cameraPreview.getDisplayOrientation(), bitmap);
                } else {
                    bm = rotateBitmap(cameraPreview.getDisplayOrientation(), bitmap);
                }
            }

            // Use the compress method on the BitMap object to write image to the OutputStream
            bm.compress(Bitmap.CompressFormat.JPEG, options, fos);
            // If the file could not be opened, oval stays the unrotated bitmap and the crop below
            // uses it.
            oval = bm;
        } catch (FileNotFoundException e) {
            MyLog.e("File not found: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    MyLog.e("Error accessing file: " + e.getMessage());
                }
                fos = null;
            }
        }

        // The detector's face rect is scaled by the ratio of the photo height to ScreenUtils.getScreenHeight().
        float density = (float) oval.getHeight() / (float) ScreenUtils.getScreenHeight();
        // Scales the face rect into photo pixels, widens it to the full photo width, and pads the
        // top and bottom to make a square. For example, a photo 1500 wide and 2666 tall on a 2000
        // px screen gives a density of 1.333. A face at top 600 and bottom 1200 becomes 800 to
        // 1600, and padding of (1500-800)/2 = 350 gives rows 450 to 1950.
        if (faceRect.right > 0) {
            int top = (int) (faceRect.top * density);
            int bottom = (int) (faceRect.bottom * density);
            faceRect.left = 0;
            faceRect.right = oval.getWidth();
            faceRect.top = top - (oval.getWidth() - (bottom - top)) / 2;
            faceRect.bottom = bottom + (oval.getWidth() - (bottom - top)) / 2;
        } else {
            faceRect.left = 0;
            faceRect.right = oval.getWidth();
            // With no usable face, a centred square is taken. For 1500x2666 that is rows 583 to
            // 2083.
            faceRect.top = (oval.getHeight() - oval.getWidth()) / 2;
            faceRect.bottom = (oval.getHeight() - oval.getWidth()) / 2 + oval.getWidth();
        }

        try {
            // A crop that runs past the photo makes createBitmap throw IllegalArgumentException.
            // It is logged and the avatar file is not written.
            fp = Bitmap.createBitmap(oval, faceRect.left, faceRect.top, faceRect.right - faceRect.left, faceRect.bottom - faceRect.top);
            fos3 = new FileOutputStream(avatarFile);
            fp.compress(Bitmap.CompressFormat.JPEG, 50, fos3);
        } catch (FileNotFoundException e) {
            MyLog.e("File not found: " + e.getMessage());
        } catch (IllegalArgumentException e2) {
            MyLog.e("IllegalArgumentException: " + e2.getMessage());
        } finally {
            if (fp != null && !fp.isRecycled()) {
                fp.recycle();
            }
            if (fos3 != null) {
                try {
                    fos3.flush();
                    fos3.close();
                } catch (IOException e) {
                    MyLog.e("Error accessing file: " + e.getMessage());
                }
                fos3 = null;
            }
        }

        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Frees the scaled bitmap if rotation produced a different one. When no rotation happened,
        // oval is this same bitmap, and it would be recycled before it is returned.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        return oval;
    }

    /**
     * 缩放
     */
    private Bitmap scaleBitmap(Bitmap mFaceBitmap, int width, int height) {
        // Scales to exactly width x height, so the aspect ratio may change. The source is recycled
        // afterwards, so callers must not reuse it.
        if (mFaceBitmap == null) {
            return null;
        }

        Bitmap target;

        int w = mFaceBitmap.getWidth();
        int h = mFaceBitmap.getHeight();

        //定义预转换成的图片的宽度和高度
        int newWidth = width;
        int newHeight = height;

        //计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / w;
        float scaleHeight = ((float) newHeight) / h;

        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);

        // 创建新的图片
        target = Bitmap.createBitmap(mFaceBitmap, 0, 0, w, h, matrix, true);

        if (!mFaceBitmap.isRecycled()) {
            mFaceBitmap.recycle();
        }

        return target;
    }

    /**
     * 获取文件
     */
    private File getOrCreateFile(Context context, String dirName, String fileName) {
        File storageDir = new File(MyUtils.getDiskCacheDir(context, dirName));
        // Returns null only when the directory is missing and cannot be created. The file itself
        // is not created here.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            MyLog.d("failed to create directory");
            return null;
        }
        return new File(storageDir.getPath() + File.separator + fileName);
    }

    /**
     * Bitmap旋转
     *
     * @param rotation 旋转角度
     * @param bitmap   Important！
     * @return Rotated Bitmap
     */
    private Bitmap rotateBitmap(int rotation, Bitmap bitmap) {
        // The rotation is applied around the origin, and createBitmap fits the rotated result into
        // a new bitmap.
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same object when the matrix does nothing, for example with a
        // rotation of 0. The source is recycled only when a new bitmap was made.
        if (rotateBitmap != bitmap) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return rotateBitmap;
    }

    @Override
    protected void onPositiveClick(int requestCode) {

    }

    @Override
    protected void onNegativeClick(int requestCode) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers and resets the prompt before the bitmap is freed and the detector is
        // released.
        resetDetection();

        if (faceBitmap != null) {
            faceBitmap.recycle();
            faceBitmap = null;
        }

        if (detectorProxy != null) {
            detectorProxy.release();
        }
    }
}
