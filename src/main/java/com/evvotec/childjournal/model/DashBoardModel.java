/*
 * Holds the image id, count text, name and crown flag for one dashboard item, set by the
 * four-argument constructor or by the setters.
 */
package com.evvotec.childjournal.model;

public class DashBoardModel {

    /**
     * With the no-argument constructor, count starts as an empty string and showCrown as false.
     * The four-argument constructor overwrites both, and can set count to null.
     */
    private String count = "";
    private boolean showCrown = false;
    private int image;
    private String name;

    public DashBoardModel() {
    }

    public DashBoardModel(int image, String count, String name, boolean showCrown) {

        this.image = image;
        this.count = count;
        this.name = name;
        this.showCrown = showCrown;
    }

    public String getCount() {
        return this.count;
    }

    public int getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public boolean isShowCrown() {
        return showCrown;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCrown(boolean showCrown) {
        this.showCrown = showCrown;
    }
}
