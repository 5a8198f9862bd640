/*
 * Draws a rounded card with a drop shadow behind a LinearLayout's children. init reads the
 * attributes, switches to software rendering, resolves per-corner radii and builds the paint, in
 * that order, because each step reads fields set by the one before. Each measure rebuilds the
 * rounded path inset by the shadow radius, and onDraw fills that path with the shadow paint before
 * the children are drawn.
 */
package cn.galbelor.zuiyouLite.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.galbelor.zuiyouLite.R;

import com.solvevio.components.log.Logger;

public class CardView extends LinearLayout {

    private Paint paint;
    // 卡片宽高
    private int width;
    private int height;
    // 阴影颜色
    private int shadowColor;
    // 阴影大小
    private float shadowRadius;
    // 在x轴上的偏移量
    private float shadowDx;
    // 在y轴上的偏移量
    private float shadowDy;
    // 卡片背景色
    private int backgroundColor;
    /**
     * Rebuilt on every measure from the final measured size, and used both as the shape to fill
     * and as the canvas clip.
     */
    private Path clipPath;

    private float cornerRadius;
    private float topLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float bottomLeftRadius;
    private float[] cornerRadii;

    public CardView(Context context) {
        super(context);
        init(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // 先初始化设置的属性
        readAttributes(context, attrs);

        // 启用软件绘制以显示阴影
        configureLayer();
        // 计算圆角
        computeCornerRadii();
        // 绘制初始化
        initPaint();


    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CardView);

        // The indexes follow the CardView styleable. Missing shadow and corner sizes become 0, and
        // a missing background color becomes fully transparent.
        shadowRadius = a.getDimension(14, 0);
        shadowDx = a.getDimension(15, 0);
        shadowDy = a.getDimension(16, 0);
        shadowColor = a.getColor(13, 0x44242424);
        backgroundColor = a.getColor(2, 0x00000000);
        cornerRadius = a.getDimension(8, 0);
        topLeftRadius = a.getDimension(10, 0);
        topRightRadius = a.getDimension(12, 0);
        bottomRightRadius = a.getDimension(11, 0);
        bottomLeftRadius = a.getDimension(9, 0);
        a.recycle();
    }

    private void configureLayer() {
        // The paint's shadow layer on shapes is drawn only under software rendering on older
        // Android versions.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Giving the layout a background, even a transparent one, clears its will-not-draw flag,
        // so onDraw and the card actually run.
        setBackgroundColor(Color.TRANSPARENT);
    }

    private void computeCornerRadii() {
        cornerRadii = new float[8];
        // Each corner uses its own radius when non-zero and cornerRadius otherwise, repeated for x
        // and y. With cornerRadius 8, topLeft 0 and topRight 12, the array is [8,8,12,12,8,8,8,8].
        cornerRadii[0] = topLeftRadius == 0 ? cornerRadius : topLeftRadius;
        cornerRadii[1] =  topLeftRadius == 0 ? cornerRadius : topLeftRadius;
        cornerRadii[2] = topRightRadius == 0 ? cornerRadius : topRightRadius;
        cornerRadii[3] = topRightRadius == 0 ? cornerRadius : topRightRadius;
        cornerRadii[4] = bottomRightRadius == 0 ? cornerRadius : bottomRightRadius;
        cornerRadii[5] = bottomRightRadius == 0 ? cornerRadius : bottomRightRadius;
        cornerRadii[6] = bottomLeftRadius == 0 ? cornerRadius : bottomLeftRadius;
        cornerRadii[7] = bottomLeftRadius == 0 ? cornerRadius : bottomLeftRadius;
    }

    private void initPaint() {

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(backgroundColor);
        paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);

        clipPath = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.log("measure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Uses the final measured size, not the spec bound.
        height = getMeasuredHeight();
        width = getMeasuredWidth();

        updateClipPath();
    }

    private void updateClipPath() {
        // The inset leaves room for the shadow. At 200 by 100 with a shadow radius of 10, the card
        // rect is (10,10)-(190,90).
        RectF r = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius);
        // 每次测量重新生成路径，避免保留旧尺寸的矩形
        clipPath.reset();
        clipPath.addRoundRect(r, cornerRadii, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Drawing before super.onDraw places the card under everything else the layout draws.
        drawCard(canvas);

        super.onDraw(canvas);

    }

    private void drawCard(Canvas canvas) {
        Logger.log("draw");
        canvas.drawPath(clipPath, paint);
        // No save/restore surrounds the clip, so it also bounds what is drawn later on this canvas
        // in the same pass.
        canvas.clipPath(clipPath);
        canvas.drawPath(clipPath, paint);
    }
}
