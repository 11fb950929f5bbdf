/*
 * Models a possibly rotated rectangle as four corner points that Gson maps from dotted keys such
 * as "leftTop.x". Width, height and axes are derived from the corners each time: width is the
 * lt-rt edge, height is the lt-lb edge, and the axes are those edges normalized. The setters
 * rewrite the corners in place, so later getters see the new geometry.
 */
package com.jalrotro.kommander.model;

import android.graphics.RectF;

import com.google.gson.annotations.SerializedName;
import com.jalrotro.kommander.model.math.Vector2D;

public class PointRect {
    @SerializedName(value="leftTop.x")
    public float  lt_x;
    @SerializedName("leftTop.y")
    public float  lt_y;
    @SerializedName("leftBottom.x")
    public float  lb_x;
    @SerializedName("leftBottom.y")
    public float  lb_y;
    @SerializedName("rightTop.x")
    public float  rt_x;
    @SerializedName("rightTop.y")
    public float  rt_y;
    @SerializedName("rightBottom.x")
    public float  rb_x;
    @SerializedName("rightBottom.y")
    public float  rb_y;


    public PointRect(){}
    public PointRect(PointRect pointRect) {
        this.lt_x = pointRect.lt_x;
        this.lt_y = pointRect.lt_y;
        this.lb_x = pointRect.lb_x;
        this.lb_y = pointRect.lb_y;
        this.rt_x = pointRect.rt_x;
        this.rt_y = pointRect.rt_y;
        this.rb_x = pointRect.rb_x;
        this.rb_y = pointRect.rb_y;
    }

    /**
     * Radians between (0,-1) and the left edge built from the left-bottom and left-top corners, as
     * Vector2D.angleTo reports it; getAngle turns this into degrees.
     */
    private float _angle() {
        return new Vector2D(lb_x, lb_y, lt_x, lt_y).angleTo(new Vector2D(0.0F, -1.0F));
    }

    public float getWidth() {
        // Euclidean length of the top edge, e.g. lt (0,0) and rt (3,4) give 5.
        return (float) Math.sqrt((rt_x - lt_x) * (rt_x - lt_x) + (rt_y - lt_y) * (rt_y - lt_y));
    }

    public float getHeight() {
        return (float) Math.sqrt((lb_x - lt_x) * (lb_x - lt_x) + (lb_y - lt_y) * (lb_y - lt_y));
    }

    public Vector2D xAxis() {
        return new Vector2D(lt_x, lt_y, rt_x, rt_y).normalize();
    }

    public Vector2D yAxis() {
        return new Vector2D(lt_x, lt_y, lb_x, lb_y).normalize();
    }

    public float getX() {
        return lt_x;
    }

    public float getY() {
        return lt_y;
    }

    /**
     * Shifts every x by the same offset so that lt_x ends at x, keeping shape and rotation; e.g.
     * lt_x 10 and setX(25) add 15 to all four x values.
     */
    public void setX(float x) {
        float offX = x - getX();
        this.lt_x += offX;
        this.rt_x += offX;
        this.lb_x += offX;
        this.rb_x += offX;
    }

    public void setY(float y) {
        float offY = y - getY();
        this.lt_y += offY;
        this.rt_y += offY;
        this.lb_y += offY;
        this.rb_y += offY;
    }

    public void setWidth(float width) {
        // The right corners are placed width away from the left corners along the current top-edge
        // direction, so the top edge needs a non-zero length before this call.
        Vector2D xVec = xAxis().multiply(width);
        this.rt_x = this.lt_x + xVec.x;
        this.rt_y = this.lt_y + xVec.y;
        this.rb_x = this.lb_x + xVec.x;
        this.rb_y = this.lb_y + xVec.y;
    }

    public void setHeight(float height) {
        Vector2D yVec = yAxis().multiply(height);
        this.lb_x = this.lt_x + yVec.x;
        this.lb_y = this.lt_y + yVec.y;
        this.rb_x = this.rt_x + yVec.x;
        this.rb_y = this.rt_y + yVec.y;
    }

    public void setAngle(double angle) {
        // A negative difference is moved into range by adding 360 once, e.g. target 30 from
        // current 90 gives -60, then 300.
        double delta = angle - getAngle();
        if (delta < 0)
            delta = delta + 360;
        double v = Math.toRadians(delta);
        Vector2D xVec = new Vector2D(this.lt_x, this.lt_y, this.rt_x, this.rt_y);
        xVec = xVec.rotateBy((float) v);
        Vector2D xVec2 = xVec.multiply(0.5f);
        Vector2D yVec = new Vector2D(this.lt_x, this.lt_y, this.lb_x, this.lb_y);
        yVec = yVec.rotateBy((float) v);
        Vector2D yVec2 = yVec.multiply(0.5f);

        // The centre is the midpoint of the lt-rb diagonal; each corner is rebuilt from it with
        // half of the rotated top and left edge vectors, so centre and side lengths stay the same.
        float midX = (this.lt_x + this.rb_x) / 2;
        float midY = (this.lt_y + this.rb_y) / 2;
        this.lt_x = midX - xVec2.x - yVec2.x;
        this.lt_y = midY - xVec2.y - yVec2.y;
        this.lb_x = midX - xVec2.x + yVec2.x;
        this.lb_y = midY - xVec2.y + yVec2.y;

        this.rt_x = midX + xVec2.x - yVec2.x;
        this.rt_y = midY + xVec2.y - yVec2.y;
        this.rb_x = midX + xVec2.x + yVec2.x;
        this.rb_y = midY + xVec2.y + yVec2.y;

        System.out.println((int) -1.0f); // 直接丢掉小数
        System.out.println(Math.round(-1.5F)); // 四舍五入
        System.out.println(Math.ceil(-1.5f)); // -1
        System.out.println(Math.floor(-1.5f)); //-2
    }

    public float getAngle() {
        return (float) Math.toDegrees(_angle());
    }

    public boolean contains(float x, float y) {
        Vector2D ap = new Vector2D(this.lt_x, this.lt_y, x, y);
        Vector2D xVec = xAxis();
        Vector2D yVec = yAxis();

        float xSize = getWidth();
        float ySize = getHeight();

        float xDot = ap.dotProduct(xVec);
        float yDot = ap.dotProduct(yVec);

        // Projections of lt-to-point onto the unit axes must lie strictly inside, so edge points
        // count as outside; an unrotated 10x5 rect at the origin contains (3,2) but not (0,2).
        return (xDot > 0 && xDot < xSize) && (yDot > 0 && yDot < ySize);
    }

    @Override
    public String toString() {
        return "PointRect{" +
                "lt_x=" + lt_x +
                ", lt_y=" + lt_y +
                ", lb_x=" + lb_x +
                ", lb_y=" + lb_y +
                ", rt_x=" + rt_x +
                ", rt_y=" + rt_y +
                ", rb_x=" + rb_x +
                ", rb_y=" + rb_y +
                '}'
                + "\n [x:" + getX() + " y:" + getY() + " w:" + getWidth() + " h:" + getHeight() + "]";
    }

    public Vector2D getRotateVector() {
        return new Vector2D(this.lb_x, this.lb_y, this.lt_x, this.lt_y).normalize();
    }

    RectF rectF;
    /**
     * Every call returns the same RectF, overwritten each time. Only lt and rb are used, so for a
     * rotated rectangle these are diagonal corners rather than its bounding box.
     */
    public RectF rect() {
        if (rectF == null)
            rectF = new RectF();
        rectF.left = lt_x;
        rectF.top = lt_y;
        rectF.right = rb_x;
        rectF.bottom = rb_y;
        return rectF;
    }
}
