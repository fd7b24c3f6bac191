/*
 * Holds the icon resource, title and subtitle of one drawer row, all fixed at construction;
 * HomeActivity builds five of these for DrawerAdapter.
 */
package com.elvania.karaokeoffline.models;

/**
 * One row of the home screen's drawer.
 */
public class DrawerItem {
    private final int imgResID;
    private final String itemName;
    private final String subItemName;

    public DrawerItem(int imgResID, String itemName, String subItemName) {
        this.imgResID = imgResID;
        this.itemName = itemName;
        this.subItemName = subItemName;
    }

    public int getImgResID() {
        return imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public String getSubItemName() {
        return subItemName;
    }
}
