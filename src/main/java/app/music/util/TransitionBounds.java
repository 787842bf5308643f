/*
 * Holds the corner positions used to fly a grid item onto a list row and derives the scale and the
 * translation from them.
 */
package app.music.util;

/**
 * 列表页面和网格页面切换时两个 View 之间的变换参数
 * */

public class TransitionBounds {
    public int startX;

    public int startY;

    public int endX;

    public int endY;

    public int baseWidth;

    public int baseHeight;

    //目标View的原始位置
    public int targetX;

    public int targetY;

    public float getScale() {
        // Uses float division, so a baseHeight of 0 gives infinity or NaN rather than an
        // exception.
        return Float.valueOf(baseWidth) / baseHeight;
    }

    public int getTranslateX() {
        float scale = getScale();
        // After scaling about the top-left corner, the inner corner at endX lands at startX +
        // (endX − startX) × scale. With startX 0, endX 20 and scale 1.5 it lands at 30, so targetX
        // 16 gives −14.
        float endCoordinateX = startX + (endX - startX) * scale;
        return (int) (targetX - (endCoordinateX));
    }

    public int getTranslateY() {
        float scale = getScale();
        float endCoordinateY = startY + (endY - startY) * scale;
        return (int) (targetY - endCoordinateY);
    }

    public void setEndY(int endY) {
        this.endY = endY;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public void setBaseWidth(int baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setTargetX(int targetX) {
        this.targetX = targetX;
    }

    public void setTargetY(int targetY) {
        this.targetY = targetY;
    }

    public void setBaseHeight(int baseHeight) {
        this.baseHeight = baseHeight;
    }

    public void setEndX(int endX) {
        this.endX = endX;
    }

    /**
     * These four hint setters ignore their arguments.
     */
    public void setWidthHint(int layoutWidth) {
    }

    public void setHeightHint(int layoutHeight) {
    }

    public void setOffsetHint(int listHeight) {
    }

    public void setScaleHint(int i) {
    }
}
