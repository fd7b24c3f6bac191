package com.elvania.karaokeoffline.utils;

/**
 * Values shared between screens.
 */
public class AppConstant {
    /**
     * The file that the current save writes, set by ChangeMetaDataActivity and scanned by
     * SaveFileActivity when the save ends.
     */
    public static String outPutPath = "";
}
