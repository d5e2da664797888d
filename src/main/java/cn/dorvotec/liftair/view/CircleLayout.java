/*
 * Custom ViewGroup that places up to thirteen children by index, around and inside a central
 * circle. Child sizes come from the screen width read at construction, not from the children's own
 * measurements. The constructors store that width, onMeasure takes the size the parent offers, and
 * onLayout positions child 0 (the circle) first. Child 0 records the circle's size, which every
 * later index uses for its offsets. Children past index 12 are never laid out, and the context
 * must be an Activity.
 */
package cn.dorvotec.liftair.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class CircleLayout extends ViewGroup {
    /**
     * Screen width in pixels, set by every constructor via getWindowsPixel. It is the base for all
     * sizes in onLayout.
     */
    private  int windowsWidth=0;


    public CircleLayout(Context context)
    {
        super(context);
        getWindowsPixel(context);
    }

    public CircleLayout(Context context, AttributeSet attrs,
                        int defStyle)
    {
        super(context, attrs, defStyle);
        getWindowsPixel(context);
    }

    /**
     * 获取该窗口的屏幕宽度
     * @param context
     */
    private void getWindowsPixel(Context context){
        // The context is cast to Activity to reach its window manager, so a non-Activity context
        // throws ClassCastException here.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        windowsWidth = metrics.widthPixels;
    }

    /**
     * Like the other two, reads the screen width, through the three-argument constructor.
     */
    public CircleLayout(Context context, AttributeSet attrs)
    {
        this(context,attrs,0);
    }

    /**
     * These overrides give MarginLayoutParams to children inflated from XML or added without
     * params. The cast in widthMeasure expects that type.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p)
    {
        return new MarginLayoutParams(p);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * 中间圆的宽高
     */
    int displayWidth=0,displayHeight=0;
    /**
     * Each child's index decides its position. Child 0 must be handled first, because it sets
     * displayWidth and displayHeight for every other branch. Example: a 1080-pixel screen gives a
     * circle of (1080-108)/2 = 486 pixels and outer squares of 243. All of them are centred on the
     * layout's measured bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int childNum = this.getChildCount();
        for (int i = 0; i < childNum; i++)
        {
            View childView = this.getChildAt(i);
            if (i==0){
                int w = (int)(windowsWidth-windowsWidth*0.1)/2; int h=w;
                displayWidth=w;displayHeight=h;
                childView.layout(getMeasuredWidth() / 2 - w/2, getMeasuredHeight() / 2
                        - h/2, getMeasuredWidth() / 2 + w/2, getMeasuredHeight() / 2
                        + h/2);
            }
            else if(i==1){//左中
                // Outer squares are a quarter of 90% of the screen width. The 30-pixel shifts move
                // each outer child toward the centre, horizontally, or vertically for the
                // top-middle and bottom-middle ones, so it overlaps the circle's edge.
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 - displayWidth/2-w;
                int y1 = getMeasuredHeight() / 2 - h/2;
                childView.layout(x1+30, y1, x1+w+30, y1+h);
            }
            else if(i==2){//右中
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 + displayWidth/2;
                int y1 = getMeasuredHeight() / 2 - h/2;
                childView.layout(x1-30, y1, x1+w-30, y1+h);
            }
            else if(i==3){//左上
                // Corner children sit diagonally outside the circle's bounding square and get only
                // the horizontal 30-pixel inward shift.
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 - displayWidth/2-w;
                int y1 = getMeasuredHeight() / 2 - displayHeight/2-h;
                childView.layout(x1+30, y1, x1+w+30, y1+h);
            }
            else if(i==4){//中上
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 - w/2;
                int y1 = getMeasuredHeight() / 2 - displayHeight/2-h;
                childView.layout(x1, y1+30, x1+w, y1+h+30);
            }
            else if(i==5){//右上
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 + displayWidth/2;
                int y1 = getMeasuredHeight() / 2 -h-displayHeight/2;
                childView.layout(x1-30, y1, x1+w-30, y1+h);
            }
            else if(i==6){//左下
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 - displayWidth/2-w;
                int y1 = getMeasuredHeight() / 2+displayHeight/2;
                childView.layout(x1+30, y1, x1+w+30, y1+h);
            } else if (i==7){//中下
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 - w/2;
                int y1 = getMeasuredHeight() / 2+displayHeight/2;
                childView.layout(x1, y1-30, x1+w, y1+h-30);
            } else if(i==8){//右下
                int w = (int)(windowsWidth-windowsWidth*0.1)/4; int h=w;
                int x1 = getMeasuredWidth() / 2 + displayWidth/2;
                int y1 = getMeasuredHeight() / 2 + displayHeight/2;
                childView.layout(x1-30, y1, x1+w-30, y1+h);
            }
            else if (i==9){//圆内上方居中
                // The inner row is three boxes, each a quarter of the circle's width and 60% of
                // its half-height, ending at the vertical centre. Index 9 is centred, 10 is one
                // width to the left and 11 one width to the right. Example: a 486 circle gives w
                // 121 and h (243*0.6) = 145.
                int w = displayWidth/4;
                int h = (int)((displayHeight/2)*0.6);
                int x1 = getMeasuredWidth() / 2 -w/2;
                int y1 = getMeasuredHeight() / 2 - h;
                childView.layout(x1,y1,x1+w,y1+h);
            }
            else if(i==10){//圆内上方偏左
                int w = displayWidth/4;
                int h = (int)((displayHeight/2)*0.6);
                int x1 = getMeasuredWidth() / 2 -w/2-w;
                int y1 = getMeasuredHeight() / 2 - h;
                childView.layout(x1,y1,x1+w,y1+h);

            }
            else if (i==11){//圆内上方偏右
                int w = displayWidth/4;
                int h = (int)((displayHeight/2)*0.6);
                int x1 = getMeasuredWidth() / 2 + w/2;
                int y1 = getMeasuredHeight() / 2 -h;
                childView.layout(x1,y1,x1+w,y1+h);
            }
            else if(i==12){//圆内下方居中
                // Index 12 is 60% of the circle wide and half of it tall. Its top sits a quarter
                // of the circle's height below centre, raised by 60% of its own height. Example:
                // 486 gives w 291 and h 243, with the top at centre + 121 - 145, which is centre -
                // 24.
                int w = (int)(displayWidth*0.6);
                int h = displayHeight/2;
                int x1 = getMeasuredWidth() / 2 -w/2;
                int y1 = getMeasuredHeight() / 2 + displayHeight/4-((int)(h*0.6));
                childView.layout(x1,y1,x1+w,y1+h);
            }
        }
    }

    /**
     * Children are measured with the layout's own specs, but onLayout ignores their measured
     * sizes. The layout's own size comes from the two helpers below.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = widthMeasure(widthMeasureSpec);
        int height = heightMeasure(heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    private int heightMeasure(int heightMeasureSpec)
    {
        int result = 0;
        int sizeheight = 0;
        int modeheight = 0;

        modeheight = MeasureSpec.getMode(heightMeasureSpec);
        sizeheight = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY and AT_MOST yield the given size; UNSPECIFIED gives 0 height.
        if (modeheight == MeasureSpec.EXACTLY || modeheight == MeasureSpec.AT_MOST)
        {
            result = sizeheight;
        }
        // With an UNSPECIFIED height spec this returns 0, so onLayout centres every child on the
        // top edge.
        return result;
    }

    private int widthMeasure(int widthMeasureSpec)
    {
        int result = 0;
        int sizewidth = 0;
        int modewidth = 0;

        modewidth = MeasureSpec.getMode(widthMeasureSpec);
        sizewidth = MeasureSpec.getSize(widthMeasureSpec);

        // EXACTLY and AT_MOST yield the given width; UNSPECIFIED gives 0.
        if (modewidth == MeasureSpec.EXACTLY)
        {
            // Parent has told us how big to be. So be it.
            result = sizewidth;
        } else if (modewidth == MeasureSpec.AT_MOST)
        {
            // The children are placed by the screen width, so the layout takes all that it may
            result = sizewidth;
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View childView = this.getChildAt(i);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView
                        .getLayoutParams();
            }

        }

        // With an UNSPECIFIED width spec this returns 0, which puts the horizontal centre used by
        // onLayout at the left edge.
        return result;
    }

}
