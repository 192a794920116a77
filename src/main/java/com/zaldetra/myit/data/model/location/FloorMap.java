package com.zaldetra.myit.data.model.location;

/**
 * One image tile of a floor map at one scale: its grid position, pixel size and the Base64 image.
 */
public class FloorMap {

    private String id;
    private String floorMapId;
    private double scale;
    private int column;
    private int row;
    private int width;
    private int height;
    private String tile;

    public double getScale() {
        return scale;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTile() {
        return tile;
    }
}
