package com.braberen.health.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.braberen.health.R;
import com.braberen.health.idcardcamera.global.Constant;
import com.braberen.health.idcardcamera.utils.ImageUtils;
import com.braberen.health.utils.MyLog;

import java.io.IOException;
import java.util.List;

/**
 * 身份证拍照
 * <p>
 * Shows the back camera's preview; the take button takes a picture, which is turned upright and
 * saved as a JPEG under {@link Constant#APP_DIR_PATH}. The activity then finishes with
 * {@link #RESULT_CODE} and the file's path (read it with {@link #getImagePath(Intent)}). Cancel
 * or back finishes with RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
    Camera.PictureCallback {

  public static final int REQUEST_CODE = 17;
  /**
   * This is not RESULT_OK, so callers must compare resultCode with this value.
   */
  public static final int RESULT_CODE = 18;
  public static final String TAKE_TYPE = "take_type";
  public static final String IMAGE_PATH = "image_path";
  /**
   * 身份证人像面
   */
  public static final int TYPE_IDCARD_FRONT = 1;
  /**
   * 身份证国徽面
   */
  public static final int TYPE_IDCARD_BACK = 2;

  /**
   * Pictures are saved with their long side at most this many pixels (picture size choice and a
   * power-of-two reduction on decoding), which is plenty for an ID card and keeps the file small
   * enough for the page.
   */
  private static final int MAX_PICTURE_SIDE = 2560;
  /**
   * 1920 × 1080 = 2,073,600 pixels.
   */
  private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

  private SurfaceView previewView;
  private View takeView;
  private Camera camera;
  private int cameraId;
  private int displayOrientation;
  private int pictureRotation;
  private boolean surfaceReady;
  /**
   * Blocks a second takePicture while one is in flight. It is cleared on failure and when the
   * camera is reopened.
   */
  private boolean takingPicture;
  private int type;

  /**
   * 打开身份证拍照界面
   *
   * @param activity 发起的界面，在 onActivityResult 中收到 {@link #REQUEST_CODE}
   * @param type     {@link #TYPE_IDCARD_FRONT} 或 {@link #TYPE_IDCARD_BACK}
   */
  public static void toCameraActivity(Activity activity, int type) {
    Intent intent = new Intent(activity, CameraActivity.class);
    intent.putExtra(TAKE_TYPE, type);
    activity.startActivityForResult(intent, REQUEST_CODE);
  }

  /**
   * 获取图片路径
   *
   * @return the saved picture's path, or null
   */
  public static String getImagePath(Intent data) {
    return data == null ? null : data.getStringExtra(IMAGE_PATH);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    setContentView(R.layout.activity_idcard_camera);

    // Any value other than TYPE_IDCARD_BACK is treated as the front side.
    type = getIntent().getIntExtra(TAKE_TYPE, TYPE_IDCARD_FRONT);
    previewView = findViewById(R.id.idcard_camera_preview);
    takeView = findViewById(R.id.idcard_camera_take);
    TextView tipView = findViewById(R.id.idcard_camera_tip);
    tipView.setText(type == TYPE_IDCARD_BACK
        ? R.string.idcard_camera_tip_back : R.string.idcard_camera_tip_front);

    previewView.getHolder().addCallback(this);
    takeView.setOnClickListener(this);
    findViewById(R.id.idcard_camera_cancel).setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The camera is opened here and released in onPause, so other apps can use it while this one
    // is in the background.
    if (!openCamera()) {
      Toast.makeText(this, R.string.idcard_camera_open_failed, Toast.LENGTH_SHORT).show();
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  protected void onPause() {
    releaseCamera();
    super.onPause();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.idcard_camera_take) {
      takePicture();
    } else if (id == R.id.idcard_camera_cancel) {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceReady = true;
    // The preview needs both the surface and an open camera. Whichever comes last starts it,
    // because startPreview returns early until both are ready.
    startPreview();
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceReady = false;
    if (camera != null) {
      try {
        camera.stopPreview();
      } catch (RuntimeException e) {
        MyLog.e("身份证拍照 stopPreview " + e.getMessage());
      }
    }
  }

  /**
   * 拍照
   */
  private void takePicture() {
    if (camera == null || takingPicture) {
      return;
    }
    takingPicture = true;
    takeView.setEnabled(false);
    try {
      // Only the JPEG callback is given. The preview stops once the picture is taken.
      camera.takePicture(null, null, this);
    } catch (RuntimeException e) {
      MyLog.e("身份证拍照 takePicture " + e.getMessage());
      pictureFailed();
    }
  }

  /**
   * The JPEG of the picture taken: saved, then the activity answers with its path.
   */
  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    // Camera callbacks run on the thread that opened the camera, here the main thread, so decoding
    // and saving happen there.
    String path = savePicture(data);
    if (path == null) {
      pictureFailed();
      return;
    }
    Intent result = new Intent();
    result.putExtra(IMAGE_PATH, path);
    setResult(RESULT_CODE, result);
    finish();
  }

  private void pictureFailed() {
    Toast.makeText(this, R.string.idcard_camera_take_failed, Toast.LENGTH_SHORT).show();
    takingPicture = false;
    takeView.setEnabled(true);
    // The preview stops when a picture is taken.
    startPreview();
  }

  /**
   * Decodes the JPEG, turns it upright and saves it.
   *
   * @return the file's path, or null when the data is no picture or it cannot be saved
   */
  private String savePicture(byte[] data) {
    if (data == null || data.length == 0) {
      return null;
    }
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    // This reads only the bounds. Undecodable data gives -1 sizes, so sample stays 1 and the full
    // decode below returns null.
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    int sample = 1;
    // Example: 4000×3000 needs sample 2, since 4000/2 = 2000 ≤ 2560. 6000×4500 needs sample 4
    // (1500).
    while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIDE) {
      sample *= 2;
    }
    options = new BitmapFactory.Options();
    options.inSampleSize = sample;
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
    if (bitmap == null) {
      return null;
    }
    if (pictureRotation != 0) {
      Matrix matrix = new Matrix();
      matrix.postRotate(pictureRotation);
      // createBitmap can return the same object, so the original is recycled only when a new
      // bitmap came back.
      Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
      if (rotated != bitmap) {
        bitmap.recycle();
        bitmap = rotated;
      }
    }
    // The names are fixed, so each new picture of a side overwrites the previous one.
    String path = Constant.APP_DIR_PATH + (type == TYPE_IDCARD_BACK ? "idCardBack.jpg" : "idCardFront.jpg");
    boolean saved = ImageUtils.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG);
    bitmap.recycle();
    return saved ? path : null;
  }

  /**
   * Opens the back camera (the first camera when there is none) and sets it up.
   *
   * @return true when a camera is open
   */
  private boolean openCamera() {
    if (camera != null) {
      return true;
    }
    cameraId = findBackCameraId();
    try {
      // Camera.open(0) also fails when the device has no camera, which makes openCamera return
      // false.
      camera = Camera.open(cameraId);
    } catch (RuntimeException e) {
      MyLog.e("身份证拍照 打开相机失败 " + e.getMessage());
      camera = null;
    }
    if (camera == null) {
      return false;
    }
    readOrientation();
    // If this fails, the preview stays unrotated but the camera is still used.
    try {
      camera.setDisplayOrientation(displayOrientation);
    } catch (RuntimeException e) {
      MyLog.e("身份证拍照 setDisplayOrientation " + e.getMessage());
    }
    setupParameters();
    // Reset, because a take still in flight is lost when onPause releases the camera.
    takingPicture = false;
    takeView.setEnabled(true);
    startPreview();
    return true;
  }

  private void releaseCamera() {
    if (camera == null) {
      return;
    }
    try {
      camera.stopPreview();
    } catch (RuntimeException e) {
      MyLog.e("身份证拍照 stopPreview " + e.getMessage());
    }
    camera.release();
    // Null lets openCamera open the camera again on the next resume.
    camera = null;
  }

  private void startPreview() {
    if (camera == null || !surfaceReady) {
      return;
    }
    try {
      // Set on every start, since the surface may have been destroyed and recreated.
      camera.setPreviewDisplay(previewView.getHolder());
      camera.startPreview();
    } catch (IOException | RuntimeException e) {
      MyLog.e("身份证拍照 startPreview " + e.getMessage());
    }
  }

  private int findBackCameraId() {
    int count = Camera.getNumberOfCameras();
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < count; i++) {
      try {
        Camera.getCameraInfo(i, info);
      } catch (RuntimeException e) {
        // Cameras whose info cannot be read are skipped.
        continue;
      }
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Display orientation of the preview and the rotation that turns the JPEG upright. Without
   * camera info a back camera with its sensor at 90 degrees is assumed (a portrait phone).
   */
  private void readOrientation() {
    int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    int sensorOrientation = 90;
    try {
      Camera.CameraInfo info = new Camera.CameraInfo();
      Camera.getCameraInfo(cameraId, info);
      facing = info.facing;
      sensorOrientation = info.orientation;
    } catch (RuntimeException e) {
      MyLog.d("身份证拍照 无相机信息 " + e.getMessage());
    }
    int degrees;
    switch (getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
      default:
        degrees = 0;
        break;
    }
    if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // The front preview is mirrored before it is rotated; the JPEG is not mirrored.
      displayOrientation = (360 - (sensorOrientation + degrees) % 360) % 360;
      pictureRotation = (sensorOrientation + degrees) % 360;
    } else {
      // Example: sensor 90 gives 90 on a display at 0, and 0 on a display at 90.
      displayOrientation = (sensorOrientation - degrees + 360) % 360;
      pictureRotation = displayOrientation;
    }
  }

  /**
   * Preview: the size closest to the screen's shape, the largest such up to 1920x1080. Picture:
   * the largest size whose long side is at most MAX_PICTURE_SIDE (the smallest one when none is).
   * Continuous autofocus when the camera has it.
   */
  private void setupParameters() {
    try {
      Camera.Parameters params = camera.getParameters();
      int screenWidth = getResources().getDisplayMetrics().widthPixels;
      int screenHeight = getResources().getDisplayMetrics().heightPixels;
      // Long side over short side, so it is the same in portrait and landscape; e.g. 2340×1080 ≈
      // 2.17. Math.max(1, …) avoids dividing by zero.
      float screenRatio = (float) Math.max(screenWidth, screenHeight)
          / Math.max(1, Math.min(screenWidth, screenHeight));

      Camera.Size preview = null;
      float previewDiff = Float.MAX_VALUE;
      List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
      if (previewSizes != null) {
        for (Camera.Size size : previewSizes) {
          if ((long) size.width * size.height > MAX_PREVIEW_PIXELS) {
            continue;
          }
          float ratio = (float) Math.max(size.width, size.height) / Math.max(1, Math.min(size.width, size.height));
          float diff = Math.abs(ratio - screenRatio);
          // Ratios within 0.01 of the best count as equal, and the larger area then wins.
          if (preview == null || diff < previewDiff - 0.01f
              || (Math.abs(diff - previewDiff) <= 0.01f && size.width * size.height > preview.width * preview.height)) {
            preview = size;
            previewDiff = diff;
          }
        }
      }
      if (preview != null) {
        params.setPreviewSize(preview.width, preview.height);
      }

      Camera.Size picture = null;
      Camera.Size smallest = null;
      List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
      if (pictureSizes != null) {
        for (Camera.Size size : pictureSizes) {
          long pixels = (long) size.width * size.height;
          if (smallest == null || pixels < (long) smallest.width * smallest.height) {
            smallest = size;
          }
          if (Math.max(size.width, size.height) <= MAX_PICTURE_SIDE
              && (picture == null || pixels > (long) picture.width * picture.height)) {
            picture = size;
          }
        }
      }
      if (picture == null) {
        picture = smallest;
      }
      if (picture != null) {
        params.setPictureSize(picture.width, picture.height);
      }

      List<String> focusModes = params.getSupportedFocusModes();
      if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
      }
      // Any unsupported value makes setParameters throw. The catch leaves the camera on its
      // defaults.
      camera.setParameters(params);
    } catch (RuntimeException e) {
      MyLog.e("身份证拍照 设置相机参数失败 " + e.getMessage());
    }
  }
}
