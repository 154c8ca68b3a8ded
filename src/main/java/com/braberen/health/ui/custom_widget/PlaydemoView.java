/*
 * Draws a scrollable, pinch-zoomable chart with a heart-rate trace and a toco trace over a grid,
 * plus a fixed cursor line one third of the way across. setDatas stores the samples and requests
 * layout. onLayout then derives the band coordinates from the view height, and the sample spacing
 * and scroll limit from a fixed content width. onDraw uses those values to draw the grid, labels,
 * traces and status markers. Touch handling changes sampleSpacing and unitWidth together on a
 * pinch and scrolls on a drag. setPostion turns the scroll offset into a time of 500 ms per sample
 * and sends it to the MediaPlayer or the listener, and setTime does the reverse.
 */
package com.braberen.health.ui.custom_widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.braberen.health.R;
import com.braberen.health.utils.DensityUtil;
import com.braberen.health.utils.Listener;
import com.braberen.health.utils.MyLog;

import java.math.BigDecimal;

public class PlaydemoView extends View  {
	
	
	/**
	 * Receives the playback time in milliseconds derived from a drag, but only when no MediaPlayer
	 * is set.
	 */
	public interface notifyScrolledListener {
        void onScrolled(int time);
    }

	
	private Context context;
	/**
	 * ACTION_DOWN resets the mode to NONE. A second finger more than 10 px away enters MODE_ZOOM.
	 * After one zoom step the mode becomes MODE_ZOOMED, so a pinch zooms again only after another
	 * pointer goes down.
	 */
	private static final int NONE = 0;
	private static final int MODE_ZOOM = 1;
	private static final int MODE_ZOOMED = 2;
	private static final int MODE_DRAG = 3;
	/**
	 * Finger distance at the last pointer-down or the last applied zoom step, so each step needs a
	 * fresh 33 px change.
	 */
	private float lastPinchDistance = 1;

	private int mode = NONE;
	private int widthPixels;

	
	private Paint darkGridPaint;
	private Paint lightGridPaint;
    private Paint heartRatePaint;
    private Paint cursorPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private Bitmap beatBitmap;
    private Bitmap tocoResetBitmap;
    
    /**
     * Sample i is drawn at x = i * sampleSpacing + leftMarginFactor * divisionWidth.
     */
    private volatile Listener.TimeData[] datas;//要显示的数据
    
    //屏幕坐标系
    private int viewWidth;//屏幕显示控件宽
    private int viewHeight;//控件高
    /**
     * Equals (datas.length - 1) * sampleSpacing, so the largest scroll puts the last sample under
     * the cursor. It is recomputed on layout and after each zoom step.
     */
    private int maxScrollX;//Scroll的最大值
    int lastTouchX;//上一次Touch的横坐标
    /**
     * The default is viewWidth / fullScale. For example, divisionWidth 100 px gives viewWidth 900
     * and a spacing of 2.5 px.
     */
    private float sampleSpacing = 2;//采样点之间的间隔，即两个采样点间的线段有多宽
    private boolean reachedMin;
    private boolean reachedMax;
    private float unitWidth;//单位宽度，即一个大格有多宽
    private float unitHeight;//单位高，一个大格有多高  
    private boolean dataChanged = false;
    private final float gridSpacing = 17;//网格间隔位数  
    /**
     * Number of samples that span viewWidth at the default zoom.
     */
    private int fullScale = 360;//控件满刻度显示的像素点个数
    
    /**
     * Three divisions equal viewWidth / 3, the cursor offset, so scrolling to i * sampleSpacing
     * puts sample i exactly under the cursor.
     */
    private float leftMarginFactor = 3;//左边距占的格子数
    private int divisionCount = 9;//控件的全部宽度占的格子数
    private int divisionWidth = DensityUtil.dip2px(58);//每个格子的宽度
    private float heartRateTop;//心率区域顶端Y坐标
    private float heartRateBottom;//心率区域底部Y坐标
    private float heartRateScale;//心率显示刻度
    private float tocoTop;//宫缩区域顶端Y坐标
    private float tocoBottom;//宫缩区域底部Y坐标
    private float tocoScale;//宫缩显示刻度
    /**
     * Consecutive heart-rate samples that differ by more than 30 are not joined; only the newer
     * one is drawn, as a point.
     */
    private final int heartRateJumpLimit = 30;
    private final int maxHeartRate = 210;
    private final int minHeartRate = 50;
    private final int maxToco = 100;
    private final int minToco = 0;
    
    private MediaPlayer mediaPlayer;
    private notifyScrolledListener scrollListener;
	
	public PlaydemoView(Context context) {  
		this(context, null, 0);  
		this.context = context;
		initEmptyData();
		initPaints();
	}  

	public PlaydemoView(Context context, AttributeSet attrs) {  
	    this(context, attrs, 0);  
	    this.context = context;
	    initEmptyData();
	    initPaints();
	}  
	  
	/**
	 * The other constructors delegate here, where the empty data and paints are set up.
	 */
	public PlaydemoView(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);
		this.context = context;
		initEmptyData();
		initPaints();
	}
	
	//无数据时使用,只显示坐标系
	Listener.TimeData[] emptyDatas = null;
	/**
	 * A single zeroed sample. onDraw starts plotting at index 1, so only the grid and labels
	 * appear.
	 */
	private void initEmptyData(){
		emptyDatas = new Listener.TimeData[1];
		emptyDatas[0] = new Listener.TimeData();
		emptyDatas[0].heartRate = 0;
		emptyDatas[0].tocoWave = 0;
		emptyDatas[0].afmWave = 0;
		emptyDatas[0].status1 = 0;
		emptyDatas[0].status2 = 0;
		emptyDatas[0].status3 = 0;
	}
	
	private void initPaints(){  
		
		// Stroke width shared by the traces and the cursor, taken from a dimension resource.
		float hight = context.getResources().getDimension(R.dimen.line_hight);
	    
	    lightGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
	    lightGridPaint.setColor(context.getResources().getColor(R.color.lightgray));//灰色,浅色格子
	    lightGridPaint.setStrokeWidth(1.5f);
	    
	    darkGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    darkGridPaint.setColor(context.getResources().getColor(R.color.black));//黑色,深色格子
	    darkGridPaint.setStrokeWidth(0.08f);
	    
	    heartRatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    heartRatePaint.setColor(context.getResources().getColor(R.color.black));//黑色，心率曲线
	    heartRatePaint.setStrokeWidth(hight);
	    
	    cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    cursorPaint.setColor(context.getResources().getColor(R.color.lightskyblue));//天蓝，游标线
	    cursorPaint.setStrokeWidth(hight);

	    beatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beat_zd);  
	    tocoResetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toco_reset_mark);  
	    
	    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    backgroundPaint.setColor(context.getResources().getColor(R.color.mistyrose));//淡粉红，心率下背景
	    
	    widthPixels = this.getResources().getDisplayMetrics().widthPixels;
	    
	    textPaint=new Paint();
	    
	    	  // Screens narrower than 800 physical pixels get the smaller label text.
	    	  if(widthPixels<800){	    		   
	    		   textPaint.setTextSize(18.0f);
	    	   }else {
	    		   textPaint.setTextSize(28.0f);
			    	}    	   		   

	    textPaint.setColor(Color.BLACK);//设置字体颜色
	    textPaint.setTextAlign(Align.CENTER);//设置字体样式(居中)
	    textPaint.setStrokeWidth(2);
	}
	
	//收到数据或无数据时调用
	public void setDatas(Listener.TimeData[] tdatas){
	    // Logging needs at least two samples because it reads index 1.
	    if (tdatas != null && tdatas.length > 1) {
	        MyLog.d(tdatas[1].afmWave);
	    }
	    // Makes onLayout recompute maxScrollX for the new length even if the bounds did not
	    // change; requestLayout below triggers that.
	    dataChanged = true;		
		if (tdatas == null) {
			this.datas = emptyDatas;
		} else {
			this.datas = tdatas;
		}
		this.invalidate();     
        this.requestLayout();
	}
	

	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		// Uses the spec sizes whatever their mode, so wrap_content takes the full size the parent
		// offers.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	    setMeasuredDimension(widthSize,heightSize);
	} 

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){  
	    super.onLayout(changed, left, top, right, bottom);  
        if (changed || dataChanged) {
        	viewWidth = right - left;
        	viewHeight = bottom - top;
        	
    		// Replaces the laid-out width with nine divisions, so the content width does not
    		// depend on the view's bounds; only viewHeight comes from layout.
    		viewWidth = divisionWidth * divisionCount;//全部宽度
            // A big cell is three divisions, which makes viewWidth three big cells at the default
            // zoom.
            unitWidth = divisionWidth * 3.0f;//一个大格占3个格子
            fullScale = 360;
            // The bands are fractions of 760 (heart rate 18 to 488, toco 530 to 743), computed in
            // integer arithmetic. For example, a height of 1520 gives heart rate from 36 to 976 at
            // 5.875 px per beat.
            heartRateTop = 18 * viewHeight / 760;
            heartRateBottom = 488 * viewHeight / 760;
            heartRateScale = (heartRateBottom - heartRateTop) / 160.0f;
            tocoTop = 530 * viewHeight / 760;
            tocoBottom = 743 * viewHeight / 760;
            tocoScale = (tocoBottom - tocoTop) / 100.0f;
            unitHeight = (float)viewHeight / gridSpacing;
            sampleSpacing = 1.0f * viewWidth / fullScale;
            if( datas != null ){
            	maxScrollX = (int) ((datas.length - 1) * sampleSpacing);
            }
        }
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		// Shades the band between 110 and 160 behind the heart-rate trace, drawn far wider than
		// one screen so scrolling never uncovers its end.
		canvas.drawRect(0,heartRateToY(160),viewWidth*50,heartRateToY(110),backgroundPaint);
		
		int ScrollX = getScrollX();
		// left is the big cell at the scroll position and right is the number of cells per screen,
		// so cells are drawn one screen either side. blank is 1 at the default zoom and 4 at the
		// widest zoom-out, which thins the minute labels.
		int left = (int) (ScrollX / unitWidth),
				right = (int) (2 * viewWidth / unitWidth) / 2,//广度为两全屏
				blank = (int) (viewWidth / 3 / unitWidth);

		int start = (left - right >= 0) ? left - right : 0;
	
		for (int i = start; i < left + right; i++) {		
				float x2 = i * unitWidth;			
				float x3 = x2 + unitWidth;
				float x4 = x3 + unitWidth;
				if (i % blank == 0) {
				    // At the default zoom a big cell is 120 samples, which is 60 s. Zooming halves
				    // or doubles spacing and cell width together, so each label still marks whole
				    // minutes, offset by the cursor position.
				    canvas.drawText(String.valueOf(i)+ "'", viewWidth / 3.0f + x2, (tocoToY(98) + heartRateToY(46)) / 2, textPaint);//分
				}
				
					canvas.drawLine(x3, heartRateToY(maxHeartRate), x3, heartRateToY(minHeartRate), lightGridPaint);//标线1格
					canvas.drawLine(unitWidth / 3 * 1 + x2, heartRateToY(maxHeartRate), unitWidth / 3 * 1 + x2, heartRateToY(minHeartRate), lightGridPaint);//标线2格
					canvas.drawLine(unitWidth / 3 * 2 + x2, heartRateToY(maxHeartRate), unitWidth / 3 * 2 + x2, heartRateToY(minHeartRate), lightGridPaint);//标线3格
					canvas.drawLine(x3, tocoToY(maxToco), x3, tocoToY(minToco), lightGridPaint);//标线1格
					canvas.drawLine(unitWidth / 3 * 1 + x2, tocoToY(maxToco), unitWidth / 3 * 1 + x2, tocoToY(minToco), lightGridPaint);//标线2格
					canvas.drawLine(unitWidth / 3 * 2 + x2, tocoToY(maxToco), unitWidth / 3 * 2 + x2, tocoToY(minToco), lightGridPaint);//标线3格	
				
				//每30为浅色线，其余为深色线
				for(int k= minHeartRate;k<=maxHeartRate;k+=10){
			    canvas.drawLine(0, heartRateToY(k), x4, heartRateToY(k), (k % 30 == 0) ? lightGridPaint : darkGridPaint);//横线10数
				}
				//每20为浅色线，其余为深色线
				for(int k= minToco;k<=maxToco;k+=10){
					canvas.drawLine(0, tocoToY(k), x4, tocoToY(k), (k % 20 == 0) ? lightGridPaint : darkGridPaint);//横线10数
				}
			
		}
		
		//心率值
		canvas.drawText("60",(divisionWidth/2)+ScrollX,heartRateToY(57),textPaint);
		canvas.drawText("90",(divisionWidth/2)+ScrollX,heartRateToY(87),textPaint);
		canvas.drawText("120",(divisionWidth/2)+ScrollX,heartRateToY(117),textPaint);
		canvas.drawText("150",(divisionWidth/2)+ScrollX,heartRateToY(147),textPaint);
		canvas.drawText("180",(divisionWidth/2)+ScrollX,heartRateToY(177),textPaint);
		canvas.drawText("210",(divisionWidth/2)+ScrollX,heartRateToY(207),textPaint);
			//宫缩值	
		canvas.drawText("0",(divisionWidth/2)+ScrollX,tocoToY(-4),textPaint);
		canvas.drawText("20",(divisionWidth/2)+ScrollX,tocoToY(16),textPaint);
		canvas.drawText("40",(divisionWidth/2)+ScrollX,tocoToY(36),textPaint);
		canvas.drawText("60",(divisionWidth/2)+ScrollX,tocoToY(56),textPaint);
		canvas.drawText("80",(divisionWidth/2)+ScrollX,tocoToY(76),textPaint);
		canvas.drawText("100",((divisionWidth/2)+ScrollX),tocoToY(96),textPaint);
		//绘制游标
		canvas.drawLine(ScrollX+(viewWidth / 3.0f),heartRateToY(maxHeartRate),ScrollX+(viewWidth / 3.0f),tocoToY(minToco), cursorPaint);
				
		
		if (datas != null) {
			int dataCount = datas.length;
			for (int i = 1; i < dataCount; i ++) {
				int heartRateB = datas[i-1].heartRate;
				int heartRateA = datas[i].heartRate;
				int tocoB = datas[i-1].tocoWave;
				int tocoA = datas[i].tocoWave;
				int status = datas[i].status1;
				float lastX = sampleSpacing * (i-1) + divisionWidth * leftMarginFactor;//加上左边距
				float nowX = sampleSpacing * i  + divisionWidth * leftMarginFactor;
				float lastHeartRateY = heartRateToY(heartRateB);
				float nowHeartRateY = heartRateToY(heartRateA);
				float lastTocoY = tocoToY(tocoB);
				float nowTocoY = tocoToY(tocoA);
				boolean isConnectHeartRate = ((new BigDecimal(heartRateB - heartRateA)).abs().intValue() <= 
						heartRateJumpLimit) ;
				// Heart-rate values outside 50 to 210, including the zero of empty data, are not
				// drawn; the toco line is always drawn.
				boolean exception = (heartRateB < minHeartRate || heartRateB > maxHeartRate ||
						heartRateA < minHeartRate || heartRateA > maxHeartRate);
				if (!exception) {
					if (isConnectHeartRate) {
						canvas.drawLine(lastX, lastHeartRateY, nowX, nowHeartRateY, heartRatePaint);
					} else {
						canvas.drawPoint(nowX, nowHeartRateY, heartRatePaint);
					}
				}
				canvas.drawLine(lastX, lastTocoY, nowX, nowTocoY, heartRatePaint);
				// Bit 8 of status1 places a beat marker at the top of the heart-rate band, and bit
				// 16 places a toco reset marker just below it.
				boolean beatFlag = (datas[i].status1 & 8) != 0;
				if (beatFlag) {
					canvas.drawBitmap(beatBitmap, nowX - sampleSpacing / 2, heartRateToY(210), null);   
				}
				boolean tocoResetFlag = (status & 16) != 0;
				if (tocoResetFlag) {
					canvas.drawBitmap(tocoResetBitmap, nowX - sampleSpacing / 2, heartRateToY(200), null);
				}
			}
		}
	}
	
	/**
	 * 210 maps to heartRateTop and 50 to heartRateBottom; values outside that range extrapolate
	 * past the band.
	 */
	private float heartRateToY(final int heartRate) {
		return heartRateTop + heartRateScale * (maxHeartRate - heartRate);
	}
	private float tocoToY(final int toco) {
		return tocoTop + tocoScale * (maxToco - toco);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		switch (action & event.getActionMasked()) {

		case MotionEvent.ACTION_POINTER_DOWN:
			float distance = spacing(event);
			lastPinchDistance = distance;
			// Fingers closer than 10 px do not start a zoom, but their distance is still recorded.
			if (distance > 10f) {
				mode = MODE_ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			Toast toast;
			if (mode == MODE_ZOOM) {
				reachedMax = reachedMin = false;
				float curSpacing = spacing(event);
				float dis = curSpacing - lastPinchDistance;
				// Fingers moving closer zoom out. For example, spacing 2.5 becomes 1.25 and
				// unitWidth 300 becomes 150.
				if (Math.abs(dis) > 33) {
					lastPinchDistance = curSpacing;
					float lastSpacing = sampleSpacing;
					if (dis < 0) {
						sampleSpacing = sampleSpacing / 2;
						// A quarter of the default spacing, as unitWidth stops at a quarter of its own.
						float min = 1.0f * viewWidth / fullScale / 4.0f;
						sampleSpacing = (sampleSpacing < min) ? min : sampleSpacing;//不小于最小间隔
						unitWidth = unitWidth / 2;
						float v = (float) viewWidth / 12;
						if (unitWidth < v) {//不小于视图宽度的1/12
							unitWidth = v;
							reachedMin = true;
						}
					} else {
						sampleSpacing = sampleSpacing * 2;
						float max = 1.0f * viewWidth / fullScale;
						sampleSpacing = (sampleSpacing > max) ? max : sampleSpacing;//不大于默认间隔
						unitWidth = unitWidth * 2;
						float v = (float) viewWidth / 3;
						if (unitWidth > v) {//不大于视图宽度的1/3
							unitWidth = v;
							reachedMax = true;
						}
					}
					// The data end and the time under the cursor follow the new spacing.
					if (datas != null) {
						maxScrollX = (int) ((datas.length - 1) * sampleSpacing);
					}
					// Rescales the scroll so the same sample stays under the cursor. For example,
					// scroll 500 at spacing 2.5 is sample 200, and at spacing 1.25 the scroll
					// becomes 250.
					scrollTo((int) (getScrollX() * sampleSpacing / lastSpacing), 0);
					// The factor is 4 at the default zoom, 2 after one zoom-out and 1 at the
					// minimum.
					String hint = "X" + (int) (unitWidth * 12 / viewWidth);

					if (reachedMax) {
						hint = this.getResources().getString(R.string.max);
					} else if (reachedMin) {
						hint = this.getResources().getString(R.string.min);
					}
					toast = Toast.makeText(this.getContext(), hint,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					mode = MODE_ZOOMED;
					invalidate();
				}
			} else {
				// lastTouchX moves only when a drag step is applied, so smaller moves accumulate
				// until they exceed 10 px.
				mode = (Math.abs(event.getX() - lastTouchX) > 10) ? MODE_DRAG : NONE;// 10个像素后判断为拖动
			}
			// 拖动处理与抬起时相同
		case MotionEvent.ACTION_UP:
			if (mode == MODE_DRAG) {
				int offset = this.getScrollX();// 上次位置,
				int tmp = (int) event.getX();
				tmp = lastTouchX - tmp;
				lastTouchX = (int) event.getX();
				tmp += offset;
				// Clamps the scroll to the range from 0 to maxScrollX, so dragging cannot pass
				// either end of the data.
				tmp = (tmp < 0) ? 0 : ((tmp > maxScrollX) ? maxScrollX : tmp);// 不能小于0，不能大于最大值
				if (tmp >= 0) {
					setPostion(tmp);
				}
			}
			break;

		case MotionEvent.ACTION_DOWN:
			mode = NONE;
			lastTouchX = (int) event.getX();
			break;

		case MotionEvent.ACTION_POINTER_UP:
			if (mode == MODE_ZOOM) {
				mode = NONE;
			}
			break;
		}
		return true;
	}
	
	/**
	 * The scroll divided by sampleSpacing gives the sample index, and times 500 gives
	 * milliseconds. For example, scroll 500 at spacing 2.5 gives 100000 ms.
	 */
	private void setPostion(int tempScrollX) {
		scrollTo(tempScrollX, 0);
		int time = (int)(tempScrollX * 500 / sampleSpacing);
		if(mediaPlayer != null) {
			mediaPlayer.seekTo(time);
		} else {
			if(scrollListener != null) {
	            scrollListener.onScrolled(time);
	        }
		}
	}
	
	public void setTime(int currentPosition) {
        // Inverse of setPostion: 100000 ms at spacing 2.5 scrolls to 500.
        this.scrollTo((int)(currentPosition * sampleSpacing / 500), 0);
    }
	
	public void scrollToLatest(){
		// Puts the last sample under the cursor, using the maxScrollX from the latest layout or
		// zoom.
		this.scrollTo(maxScrollX, 0);
	}
	
	public void setMediaPlay(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
	
	public void setNotifycrolledListener(notifyScrolledListener notifycrolledListener) {
        this.scrollListener = notifycrolledListener;
    }

	/**
	 * 取两手指的距离
	 * 
	 * @param event 相应的MotionEvent
	 */
	private float spacing(MotionEvent event) {
		// Needs at least two pointers; it is called only on a pointer-down or while zooming.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
