/*
 * Classifies a file name by extension into video, image, audio, slide, word-processor or
 * spreadsheet groups, each check being a whole-string regex match.
 */
package com.jalrotro.kommander.utils;

public class MediaUtil {

    public static boolean isVideo(String filename) {
        // matches must fit the whole name and is case-sensitive, so "clip.mp4" is true but
        // "CLIP.MP4" and "clip.mp4.bak" are false.
        return filename.matches(".*\\.(mp4|avi|mkv|flv|mov|wmv|asf|mpeg|mpg|tp|ts|mts|m2ts|vob|rmvb|rm|ram|divx|evo|ogm|m1v|m4v|mpe|3gp|webm)");
    }

    public static boolean isImage(String filename) {
        return filename.matches(".*\\.(jpg|jpeg|bmp|png|gif|tif|tiff|ico)");
    }

    public static boolean isAudio(String filename) {
        return filename.matches(".*\\.(mp3|mp2|mpa|aac|ogg|wav|wma|ape|ac3|flac|m1a|m2a|m4a|ra|dts|dtshd)");
    }

    public static boolean isPpt(String filename) {
        return filename.matches(".*\\.(ppt|pptx)");
    }

    public static boolean isWord(String filename) {
        return filename.matches(".*\\.(doc|docx)");
    }

    public static boolean isExcel(String filename) {
        return filename.matches(".*\\.(xls|xlsx|xla|xlm|xlt|xll|wks)");
    }

}
