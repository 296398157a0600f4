/*
 * Extends Volley's network image view to draw its image clipped to a circle or a rounded
 * rectangle, with an optional stroke border set from layout attributes. onDraw turns the current
 * drawable into a bitmap, either the BitmapDrawable's own or one filled with a solid colour. It
 * paints that bitmap through a BitmapShader scaled to the area inside the border, and rebuilds the
 * shader when the source bitmap changes. TYPE_NONE or any other drawable falls back to normal
 * ImageView drawing.
 */
package com.dorrevik.widget.vollyextend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.NetworkImageView;
import com.dorrevik.util.ResourceIds;
import com.dorrevik.util.StyleableUtil;

import java.util.HashMap;

/**
 * 圆角/圆形的ImageView
 * 
 *
 */
public class CircleRoundImageView extends NetworkImageView {
	// 类型
	public static final int TYPE_NONE = 0;
	public static final int TYPE_CIRCLE = 1;
	public static final int TYPE_ROUND_RECT = 2;
	
	/**
	 * Every default is zero except the type, so an unstyled view draws as a borderless circle.
	 */
	private final static int DEFAULT_BORDER_WIDTH = 0;
	private final static int DEFAULT_BORDER_COLOR = Color.TRANSPARENT;
	private final static int DEFAULT_RADIUS = 0;
	private final static int DEFAULT_TYPE = CircleRoundImageView.TYPE_CIRCLE;

	/** 边框粗细 */
	private int borderWidth;
	/** 类型 */
	private int type;
	/** 边框颜色 */
	private int borderColor;
	/** 圆角ImageView 的半径 */
	private int rectRoundRadius;

	/** 填充 */
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 边框 */
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 边框矩形 */
	private RectF borderRect = new RectF();
	/** 内部矩形 */
	private RectF innerRect = new RectF();

	/** 缓存的图片相关属性 */
	private Bitmap cachedBitmap;
	/**
	 * Kept across draws while cachedBitmap stays the same; shaderMatrix is rewritten on every
	 * draw.
	 */
	private BitmapShader bitmapShader;
	private Matrix shaderMatrix = new Matrix();
	
	/** 是否存在颜色属性（用色填充图片） */
	private boolean hasColor = false; 
	/**
	 * Replaces the drawable's content only while hasColor is true.
	 */
	private int color = Color.TRANSPARENT;
	
    public CircleRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        
        
        // The attribute ids and names are parallel arrays, and the index looked up by name is what
        // each TypedArray read below uses.
        final int[] styleableRes = {
        		ResourceIds.attr.borderColor,
        		ResourceIds.attr.borderWidth,
        		
        		ResourceIds.attr.rectRoundRadius,
        		ResourceIds.attr.type,
        };
        final String[] names = {
        		"borderColor",
        		"borderWidth",
        		"rectRoundRadius",
        		"type",	
        };
        final HashMap<String, Integer> typeArrayMap = StyleableUtil.getIndexMap(styleableRes, names);
        
        // Both size reads fall back to getDefaultDimension, which gives 0 px while DEFAULT_RADIUS
        // is 0; the array is recycled after all four values are read.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, styleableRes);
        // 读取类型属性
        type = a.getInt(typeArrayMap.get("type"), DEFAULT_TYPE);
        // 读取边框颜色属性
        borderColor = a.getColor(typeArrayMap.get("borderColor"), DEFAULT_BORDER_COLOR);
        // 读取边框粗细属性
        borderWidth = a.getDimensionPixelSize(typeArrayMap.get("borderWidth"), getDefaultDimension());
        // 读取圆角属性
        rectRoundRadius = a.getDimensionPixelSize(typeArrayMap.get("rectRoundRadius"), getDefaultDimension());
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	
    	Drawable drawable = getDrawable();
    	//使用颜色填充图片时，的绘图操作
    	Bitmap source = null;
    	// A set colour or a ColorDrawable is painted into a new ARGB bitmap the size of the
    	// drawable's bounds, so both cases share the shader path below.
    	if(hasColor || drawable instanceof ColorDrawable){
    		Rect r= drawable.getBounds();
        	int w = r.right-r.left;
        	int h = r.bottom-r.top;
        	int color = this.hasColor?this.color:

            ((ColorDrawable)drawable).getColor(); 
            source  = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);
            Canvas colorCanvas = new Canvas(source);
            colorCanvas.drawARGB(Color.alpha(color), Color.red(color), Color.green(color),Color.blue(color));
    	}else if(drawable instanceof BitmapDrawable){
			source = ((BitmapDrawable)drawable).getBitmap();
		}
    	if (source==null||type == TYPE_NONE) {
    		super.onDraw(canvas);
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int min = Math.min(width, height);
        // A circle uses a square of the shorter side at the top left, and a rounded rectangle uses
        // the full view; a 200x120 view with TYPE_CIRCLE gives a 120x120 target.
        float targetWidth = type == TYPE_CIRCLE ? min : width;
        float targetHeight = type == TYPE_CIRCLE ? min : height;
        float halfBorderWidth = borderWidth / 2f;
        float doubleBorderWidth = borderWidth * 2;
        
        /*仅当图片变化时重新创建BitmapShader*/
		if (bitmapShader == null || !source.equals(cachedBitmap)) {
			cachedBitmap = source;
			bitmapShader = new BitmapShader(cachedBitmap,
					Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		}
        
        if (bitmapShader!=null) {
        	/*按去掉边框后的目标尺寸缩放图片*/
        	shaderMatrix.setScale(
					(targetWidth - doubleBorderWidth)
							/ source.getWidth(),
					(targetHeight - doubleBorderWidth)
							/ source.getHeight());
			bitmapShader.setLocalMatrix(shaderMatrix);
		}
        // A stroke is centred on its path, so the border shape is inset by half its width; a zero
        // width also gets a transparent colour.
        fillPaint.setShader(bitmapShader);
        /*设置画笔为描边样式*/
        borderPaint.setStyle(Paint.Style.STROKE);
        /*设置边框宽*/
        borderPaint.setStrokeWidth(borderWidth);
        /*设置边框色*/
        borderPaint.setColor(borderWidth>0? borderColor:Color.TRANSPARENT);

        if (type == TYPE_CIRCLE) {
        	float radius = min/2f;
        	// With min 120 and border 4, the stroke circle has radius 58 at (60,60); after the
        	// shift by 4, the fill circle has radius 56 at (56,56), which is (60,60) in view
        	// space.
        	canvas.drawCircle(radius, radius, radius - halfBorderWidth, borderPaint);
        	/*移动canvas是为了能让绘图原点处于位图填充矩形的起始点*/
        	canvas.translate(borderWidth, borderWidth);
        	canvas.drawCircle(radius-borderWidth, radius-borderWidth, radius-borderWidth, fillPaint);
        } else if (type == TYPE_ROUND_RECT) {
        	borderRect.set(halfBorderWidth, halfBorderWidth, targetWidth - halfBorderWidth, targetHeight
                    - halfBorderWidth);
        	//内嵌矩阵：填充原图
        	innerRect.set(0, 0,targetWidth - doubleBorderWidth, targetHeight
                    - doubleBorderWidth);
        	// Each corner radius shrinks by its inset and is floored at 0, so radius 10 with
        	// border 4 gives 8 for the border and 6 for the fill.
        	float borderRoundRadius = rectRoundRadius - halfBorderWidth > 0 ?
                    rectRoundRadius - halfBorderWidth : 0;
        	float innerRoundRadius = rectRoundRadius - borderWidth > 0 ?
        	rectRoundRadius - borderWidth : 0 ;
        	//画边框
        	canvas.drawRoundRect(borderRect, borderRoundRadius, borderRoundRadius, borderPaint);
        	//画原图
        	canvas.translate(borderWidth, borderWidth);
        	canvas.drawRoundRect(innerRect, innerRoundRadius, innerRoundRadius, fillPaint);
        }
			
    }
	/**
	 * Converts DEFAULT_RADIUS from dp to px, rounding to nearest; the result is 0 while that
	 * constant is 0.
	 */
	private int getDefaultDimension(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float scale = dm.density;
		//dp
		return (int)(DEFAULT_RADIUS*scale+0.5f);
	}
	
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if(hasColor || drawable instanceof ColorDrawable){
			Rect r= drawable.getBounds();
        	int w = r.right-r.left;
        	int h = r.bottom-r.top;
        	int color = this.hasColor? this.color:((ColorDrawable)drawable).getColor(); 
            bitmap  = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(Color.alpha(color), Color.red(color), 
                    Color.green(color),Color.blue(color));
            return bitmap;
    	}else if(drawable instanceof BitmapDrawable){
			return ((BitmapDrawable)drawable).getBitmap();
		}
		return null;
	}
	/** Getter & Setter */
	
	/** 类型 */
	private int getType() {
		return type;
	}
	private void setType(int type) {
		// Only circle and rounded rectangle are accepted here, so TYPE_NONE cannot be set.
		if (type != this.type && (type == TYPE_CIRCLE || type == TYPE_ROUND_RECT)) {
			this.type = type;
			invalidate();
		}
	}
	
	/** 边框 */
	private int getBorderWidth() {
		return borderWidth;
	}
	private void setBorderWidth(int borderWidth) {
		// The width must not exceed half the shorter side; before layout both sizes are 0, so only
		// 0 passes.
		if (borderWidth != this.borderWidth && borderWidth >= 0 && borderWidth <= Math.min(getWidth(), getHeight()) / 2) {
			this.borderWidth = borderWidth;
			invalidate();
		}
	}
	private int getBorderColor() {
		return borderColor;
	}
	private void setBorderColor(int borderColor) {
		if (borderColor != this.borderColor) {
			this.borderColor = borderColor;
			invalidate();
		}
	}
	
	/** 圆角 */
	private int getRectRoundRadius() {
		return rectRoundRadius;
	}
	private void setRectRoundRadius(int rectRoundRadius) {
		// Accepted only in rounded-rectangle mode and within half the shorter side, the same bound
		// as the border width.
		if (type == TYPE_ROUND_RECT && rectRoundRadius != this.rectRoundRadius
				&& rectRoundRadius >= 0 && rectRoundRadius <= Math.min(getWidth(), getHeight()) / 2){
			this.rectRoundRadius = rectRoundRadius;
			invalidate();
		}
	}

	/** 颜色 */
	private void setColor(int color) {
		// The first call always applies, even for TRANSPARENT, because hasColor starts false.
		if(!hasColor||color != this.color){
			this.color = color;
			this.hasColor = true;
			invalidate();
		}
	}
	private void resetColor(){
		// No redraw is requested here, so the colour stays on screen until the next invalidate.
		hasColor = false;
		color = Color.TRANSPARENT;
	}

}
