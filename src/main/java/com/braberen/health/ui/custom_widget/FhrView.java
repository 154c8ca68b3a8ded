/*
 * Draws a scrolling chart of fetal heart rate in a 50–210 bpm band above a contraction (toco,
 * 0–100) band, each on its own grid, with status markers over the heart-rate trace. setDataList
 * must supply the list first, since it starts out null. addData appends each sample to that shared
 * list and, once a screen's worth is held, drops the oldest and advances scrollOffset so the grid
 * scrolls. It then posts a redraw, and onDraw reads the list under the same lock. onLayout derives
 * the sample spacing, band positions and scales from the view size, so drawing depends on it
 * having run.
 */
package com.braberen.health.ui.custom_widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.braberen.health.R;
import com.braberen.health.utils.DensityUtil;
import com.braberen.health.utils.Listener.TimeData;
import com.braberen.health.utils.MyLog;

import java.math.BigDecimal;
import java.util.LinkedList;

/**
 * @detail 胎心仪 控件
 */
public class FhrView extends View {
    private Paint backgroundPaint;
    private Paint gridPaint;
    private Paint darkGridPaint;
    private Paint textPaint;
    private Paint dataPaint;
    private Bitmap beatBitmap;
    private Bitmap tocoResetBitmap;
    private Bitmap unusedBitmap;
    private int viewHeight;
    private int viewWidth;
    /**
     * Horizontal pixels between consecutive samples, recomputed in onLayout; it drops below 1 when
     * more samples than pixels have to fit.
     */
    private float pixelsPerSample = 2.0f;
    /**
     * Number of samples that fit across the view, recomputed in onLayout; addData trims the list
     * to this length.
     */
    private int maxSamples = 360;
    private float fhrTop;
    private float fhrBottom;
    private float tocoTop;
    private float tocoBottom;
    private int widthPixels;//手机屏幕的宽度
    private final int maxHeartRate = 210;
    private final int minHeartRate = 50;
    private final int maxToco = 100;
    private final int minToco = 0;
    /**
     * Counts the samples dropped from the front since the last clear; onDraw multiplies it by
     * pixelsPerSample to shift the grid left in step with the trace.
     */
    private int scrollOffset = 0;//当前背景的偏移像素数
    private final int labelOffset = 17;
    private Context context;
    private LinkedList<TimeData> dataList;
    private float fhrScale;
    private float tocoScale;
    private int gridColumns = 9;//显示的竖格的数量,默认是9
    /**
     * Pixel width of one vertical grid column; onLayout fits 40 samples into each column.
     */
    private int columnWidth = DensityUtil.dip2px(58);//一个竖格的宽度
    /**
     * The sample most recently passed to addData, which is the same object appended to dataList,
     * so the trigger methods change what onDraw draws.
     */
    private TimeData lastData;
    private OnAddBeat beatListener;
    private OnAddSelfBeat selfBeatListener;
    private OnAddTocoReset tocoResetListener;
    private final int minSpacing= 30;//相邻两个心率值的差不超过该值时画线, 否则只画点

    public FhrView(Context context) {
        this(context, null, 0);
        this.context = context;
        //初始化画笔
        initPaints();
    }

    public FhrView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        //初始化画笔
        initPaints();
    }

    public FhrView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        //初始化画笔
        initPaints();
    }

    /**
     * Builds the paints and marker bitmaps from app resources and picks the label text size from
     * the screen width in pixels: 18 below 800 px, 28 otherwise.
     */
    private void initPaints() {
        Resources resources = context.getResources();
        //画胎心 曲线 的画笔宽度
        float lineWidth = resources.getDimension(R.dimen.line_hight);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(context.getResources().getColor(R.color.lightgray));
        gridPaint.setStrokeWidth(2);

        darkGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        darkGridPaint.setColor(context.getResources().getColor(R.color.black));
        darkGridPaint.setStrokeWidth(0.1f);

        dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dataPaint.setColor(context.getResources().getColor(R.color.black));
        dataPaint.setStrokeWidth(lineWidth);

        beatBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.beat_zd);
        tocoResetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toco_reset_mark);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(context.getResources().getColor(R.color.mistyrose));

        //手机屏幕的宽度 px值
        widthPixels = getResources().getDisplayMetrics().widthPixels;

        //用于标注横纵坐标 胎心 宫缩 最前面 左右的数字(是屏幕宽高)
        textPaint = new Paint(); //初始化字体的属性
        //设置字体大小
        if (widthPixels < 800) {
            //小屏幕 设置字体大小
            textPaint.setTextSize(18);
        } else {
            //大屏幕 设置字体大小
            textPaint.setTextSize(28);
        }
        //设置字体颜色
        textPaint.setColor(Color.BLACK);
        //设置字体居中
        textPaint.setTextAlign(Paint.Align.CENTER);
        //设置绘制的字体宽度
        textPaint.setStrokeWidth(2);
    }

    /**
     * @method 接收的数据是 LinkedList<TimeData> 链表
     */
    public void setDataList(LinkedList<TimeData> list) {
        // Keeps the caller's list itself, so addData and clear change the caller's list in place.
        this.dataList = list;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size offered by the parent as it is, whatever the measure mode, so the chart
        // fills the space it is given.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            //获取View的 高度
            viewHeight = bottom - top;
            //获取View的 宽度
            viewWidth = right - left;

            gridColumns = viewWidth / columnWidth;//实际显示的格子数量
            maxSamples = gridColumns * 40;//一个竖格放 40 个数据, maxSamples 表示一个屏幕能放下的数据个数
            //宽度不是竖格宽度的整数倍时,把多出的部分按比例折算成数据个数补上,从而重新计算pixelsPerSample实现铺满
            int fixMaxSamples = (int) Math.floor((viewWidth % columnWidth) * 1.0f / columnWidth * 40.0f);
            // For example, with viewWidth 1000 px and columnWidth 150 px, the 6 whole columns give
            // 240 samples and the 100 px remainder adds floor(100/150 × 40) = 26. That makes
            // maxSamples 266 and pixelsPerSample 1000/266 ≈ 3.76.
            maxSamples += fixMaxSamples;

            pixelsPerSample = (viewWidth) * 1.0f / maxSamples;//每个数据占据几个像素,若 该参数小于1,则表示几个数据占一个像素
            //胎心宫缩布局高度
            fhrTop = viewHeight * 18/760;
            fhrBottom =  viewHeight * 488/760;
            fhrScale = (fhrBottom - fhrTop)/(maxHeartRate-minHeartRate);//胎心的伸缩比例
            tocoTop = viewHeight * 530/760;
            tocoBottom = viewHeight * 743/760;
            tocoScale = (tocoBottom - tocoTop)/(maxToco-minToco);//宫缩的伸缩比例
            MyLog.d("bottom "+bottom);
            MyLog.d("top "+top);
            MyLog.d("screenHeight "+viewHeight);
            MyLog.d("screenWidth "+viewWidth);
            MyLog.d("fhrTop "+fhrTop);
            MyLog.d("fhrBottom "+fhrBottom);
            MyLog.d("tocoTop "+tocoTop);
            MyLog.d("tocoBottom "+tocoBottom);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制背景区域
        canvas.drawRect(0, heartRateToY(160), viewWidth, heartRateToY(110), backgroundPaint);
        //即 将滑动的距离 -> 转化成对应像素的距离
        int offsetX = (int) (scrollOffset * pixelsPerSample);
        //从第几个竖格开始画
        int startColumn = offsetX / (columnWidth * 3);//3个竖格标注1分钟

        //画纵格
        for (int i = startColumn; i < startColumn + (int) Math.ceil(viewWidth *200/(columnWidth*3*1.0f)); i++) {
            // Vertical lines are one column apart and shifted left by offsetX, so they scroll with
            // the trace; each line spans the full height of its band.
            canvas.drawLine(i * columnWidth - offsetX, heartRateToY(maxHeartRate), i * columnWidth - offsetX, heartRateToY(minHeartRate), gridPaint);
            canvas.drawLine(i * columnWidth - offsetX, tocoToY(maxToco), i * columnWidth - offsetX, tocoToY(minToco), gridPaint);
            // Minute labels are three columns apart and sit midway between the bottom of the
            // heart-rate band and the top of the toco band.
            canvas.drawText(String.valueOf(i) + "'", i * (columnWidth*3.0f) - offsetX, (heartRateToY(minHeartRate - 4) + tocoToY(maxToco - 2)) / 2, textPaint);
        }

        //横格绘制
        canvas.drawLine(0, heartRateToY(50), viewWidth, heartRateToY(50), darkGridPaint);
        // Heart-rate rows are 10 bpm apart: the rows at 60, 90, 120, 150, 180 and 210 use
        // gridPaint and the rest use the thin dark paint. Toco rows use gridPaint at even tens and
        // the dark paint at odd tens.
        canvas.drawLine(0, heartRateToY(60), viewWidth, heartRateToY(60), gridPaint);
        canvas.drawLine(0, heartRateToY(70), viewWidth, heartRateToY(70), darkGridPaint);
        canvas.drawLine(0, heartRateToY(80), viewWidth, heartRateToY(80), darkGridPaint);
        canvas.drawLine(0, heartRateToY(90), viewWidth, heartRateToY(90), gridPaint);
        canvas.drawLine(0, heartRateToY(100), viewWidth, heartRateToY(100), darkGridPaint);
        canvas.drawLine(0, heartRateToY(110), viewWidth, heartRateToY(110), darkGridPaint);
        canvas.drawLine(0, heartRateToY(120), viewWidth, heartRateToY(120), gridPaint);
        canvas.drawLine(0, heartRateToY(130), viewWidth, heartRateToY(130), darkGridPaint);
        canvas.drawLine(0, heartRateToY(140), viewWidth, heartRateToY(140), darkGridPaint);
        canvas.drawLine(0, heartRateToY(150), viewWidth, heartRateToY(150), gridPaint);
        canvas.drawLine(0, heartRateToY(160), viewWidth, heartRateToY(160), darkGridPaint);
        canvas.drawLine(0, heartRateToY(170), viewWidth, heartRateToY(170), darkGridPaint);
        canvas.drawLine(0, heartRateToY(180), viewWidth, heartRateToY(180), gridPaint);
        canvas.drawLine(0, heartRateToY(190), viewWidth, heartRateToY(190), darkGridPaint);
        canvas.drawLine(0, heartRateToY(200), viewWidth, heartRateToY(200), darkGridPaint);
        canvas.drawLine(0, heartRateToY(210), viewWidth, heartRateToY(210), gridPaint);
        canvas.drawLine(0, tocoToY(0), viewWidth, tocoToY(0), gridPaint);
        canvas.drawLine(0, tocoToY(10), viewWidth, tocoToY(10), darkGridPaint);
        canvas.drawLine(0, tocoToY(20), viewWidth, tocoToY(20), gridPaint);
        canvas.drawLine(0, tocoToY(30), viewWidth, tocoToY(30), darkGridPaint);
        canvas.drawLine(0, tocoToY(40), viewWidth, tocoToY(40), gridPaint);
        canvas.drawLine(0, tocoToY(50), viewWidth, tocoToY(50), darkGridPaint);
        canvas.drawLine(0, tocoToY(60), viewWidth, tocoToY(60), gridPaint);
        canvas.drawLine(0, tocoToY(70), viewWidth, tocoToY(70), darkGridPaint);
        canvas.drawLine(0, tocoToY(80), viewWidth, tocoToY(80), gridPaint);
        canvas.drawLine(0, tocoToY(90), viewWidth, tocoToY(90), darkGridPaint);
        canvas.drawLine(0, tocoToY(100), viewWidth, tocoToY(100), gridPaint);

        //绘制数值文字描述
        canvas.drawText("60", columnWidth / 2.0f, heartRateToY(minHeartRate + 7), textPaint);
        // Each label is placed 3 or 4 units below the value it names (60 at 57 bpm, toco 0 at -4),
        // so its baseline falls just under that grid line.
        canvas.drawText("90", columnWidth / 2.0f, heartRateToY(minHeartRate + 37), textPaint);
        canvas.drawText("120", columnWidth / 2.0f, heartRateToY(minHeartRate + 67), textPaint);
        canvas.drawText("150", columnWidth / 2.0f, heartRateToY(minHeartRate + 97), textPaint);
        canvas.drawText("180", columnWidth / 2.0f, heartRateToY(minHeartRate + 127), textPaint);
        canvas.drawText("210", columnWidth / 2.0f, heartRateToY(minHeartRate + 157), textPaint);
        canvas.drawText("0", columnWidth / 2.0f, tocoToY(maxToco - 104), textPaint);
        canvas.drawText("20", columnWidth / 2.0f, tocoToY(maxToco - 84), textPaint);
        canvas.drawText("40", columnWidth / 2.0f, tocoToY(maxToco - 64), textPaint);
        canvas.drawText("60", columnWidth / 2.0f, tocoToY(maxToco - 44), textPaint);
        canvas.drawText("80", columnWidth / 2.0f, tocoToY(maxToco - 24), textPaint);
        canvas.drawText("100", columnWidth / 2.0f, tocoToY(maxToco - 4), textPaint);

        // Each sample is drawn against the one before it, so fewer than two samples draw no trace.
        // The x position comes from the list index alone, and the trimming in addData keeps the
        // newest sample inside the view.
        int length = dataList.size();
        int heartRate1, heartRate2, toco1, toco2, status1;
        for (int i = 1; i < length; i++) {
            heartRate1 = dataList.get(i - 1).heartRate;
            heartRate2 = dataList.get(i).heartRate;
            toco1 = dataList.get(i - 1).tocoWave;
            toco2 = dataList.get(i).tocoWave;
            status1 = dataList.get(i).status1;// status1区分数据状态
            float x1 = (i-1) * pixelsPerSample; //上一个x坐标
            float x2 = i * pixelsPerSample;  //这一个x坐标
            float y1 = heartRateToY(heartRate1);// 心率 上一个y坐标
            float y2 = heartRateToY(heartRate2);// 心率 这一个y坐标
            float y3 = tocoToY(toco1); //宫缩 上一个y坐标
            float y4 = tocoToY(toco2); //宫缩 这一个y坐标

            //若 两个心率值的间距超过 minSpacing：画点       两个心率值的间距小于等于minSpacing 画线
            boolean isConnectHeartRate = new BigDecimal(heartRate1 - heartRate2).abs().intValue()  <= minSpacing;

            //避免两个心率点连线 画到其他bpm 顶端或者底部  画到的话应终止并画点
            if(heartRate1 >= minHeartRate && heartRate1<=maxHeartRate && heartRate2 >= minHeartRate && heartRate2<=maxHeartRate) {
                // A heart-rate segment is drawn only when both rates lie in 50–210. A jump of at
                // most 30 bpm is joined by a line, while a larger one, such as 140 to 175 (35),
                // leaves only a dot at the new sample.
                if (isConnectHeartRate) {
                    //两个心率值的间距不超过 minSpacing
                    //画连线
                    canvas.drawLine(x1, y1, x2, y2, dataPaint);
                } else {
                    //画 孤立点 x2,y2
                    canvas.drawPoint(x2, y2, dataPaint);
                }
            }

            //画宫缩连线
            canvas.drawLine(x1, y3, x2, y4, dataPaint);

            // Status bits of the current sample choose its markers. 0x04 fills a one-sample-wide
            // bar between the 190 and 200 bpm rows, 0x08 puts beatBitmap's top at 210 bpm and 0x10
            // puts tocoResetBitmap's top at 200 bpm. The first sample in the list never gets
            // markers because the loop starts at index 1.
            boolean dataStatus = (dataList.get(i).status1 & 0x04) != 0;
            if (dataStatus) {
                canvas.drawRect(x2 - pixelsPerSample / 2, heartRateToY(200), x2 + pixelsPerSample / 2, heartRateToY(190), dataPaint);
            }
            boolean beatStatus = (dataList.get(i).status1 & 0x08) != 0;
            if (beatStatus) {
                canvas.drawBitmap(beatBitmap, x2 - pixelsPerSample / 2, heartRateToY(210), null);
            }
            dataStatus = (status1 & 0x10) != 0;
            if (dataStatus) {
                canvas.drawBitmap(tocoResetBitmap, x2 - pixelsPerSample / 2, heartRateToY(200), null);
            }
        }
    }

    /**
     * @method 胎心值 转为对应的Y坐标
     */
    private float heartRateToY(int heartRate) {
        // Maps a rate to a y inside the heart-rate band, with higher rates placed higher. In the
        // 760 px example, 210 gives 18, 50 gives 488, and 130 gives 18 + 80 × 2.9375 = 253. Values
        // outside 50–210 land outside the band.
        return fhrTop + (maxHeartRate - heartRate) * fhrScale;
    }

    /**
     * @method 宫缩值 转为对应的Y坐标
     */
    private float tocoToY(int toco) {
        // Same mapping for toco: 100 lands at tocoTop and 0 at tocoBottom.
        return tocoTop + (maxToco - toco) * tocoScale;
    }


    /**
     * Synchronized with onDraw and clear so the list never changes in the middle of a draw;
     * postInvalidate lets this method be called off the UI thread.
     */
    public synchronized void addData(TimeData data) {
        lastData = data;
        //达到一个屏幕显示的数据最大值时 -> 移除最早的数据并滚屏
        try {
            if (dataList.size() != 0) {
                // Once the list holds maxSamples, each new sample drops the oldest and raises
                // scrollOffset by one. The trace stays one screen wide and the grid moves by one
                // sample's width.
                if (dataList.size() >= maxSamples) {  //一屏显示的数据达到最大值
                    dataList.pollFirst();
                    scrollOffset++;//滚屏
                }
            }
            dataList.add(data);  //TimeData 链表集合
        }catch (Exception e){
            e.printStackTrace();
        }

        postInvalidate();

        // Runs for every added sample, whatever its status bits.
        if (beatListener != null) {
            beatListener.onBeat(data);
        }
    }

    public interface OnAddBeat {
        void onBeat(TimeData data);
    }

    public void setOnAddBeat(OnAddBeat listener) {
        this.beatListener = listener;
    }

    /**
     * 手动标记胎动
     */
    public void triggerSelfBeat() {
        // Does nothing until a sample has arrived. It sets selfBeat and bit 0x08 on the latest
        // sample, but does not request a redraw, so the beat marker appears on the next one.
        if (lastData != null) {
            lastData.selfBeat = 1;
            lastData.status1 = lastData.status1 | 0x08;
            MyLog.d("\u624b\u52a8\u80ce\u52a8\u76d1\u542c");
            if (selfBeatListener != null) {
                selfBeatListener.onSelfBeat(lastData);
            }
        }
    }

    public interface OnAddSelfBeat {
        void onSelfBeat(TimeData data);
    }

    public void setOnAddSelfBeat(OnAddSelfBeat listener) {
        this.selfBeatListener = listener;
    }

    /**
     * 胎心仪触发宫缩复位
     */
    public void triggerTocoReset() {
        // Sets bit 0x10 on the latest sample so onDraw draws the toco reset marker there; it has
        // no effect before the first sample.
        if (lastData != null) {
            lastData.status1 = lastData.status1 | 0x10;
            MyLog.d("\u5bab\u7f29\u590d\u4f4d\u76d1\u542c");
            if (tocoResetListener != null) {
                tocoResetListener.onTocoReset(lastData);
            }
        }
    }

    public interface OnAddTocoReset {
        void onTocoReset(TimeData data);
    }

    public void setOnAddTocoReset(OnAddTocoReset listener) {
        this.tocoResetListener = listener;
    }

    /**
     * Empties the shared list and restarts the scroll count so the grid starts again at minute 0;
     * invalidate, unlike postInvalidate, must be called on the UI thread.
     */
    public synchronized void clear() {
        dataList.clear();
        invalidate();
        scrollOffset = 0;
    }
}
