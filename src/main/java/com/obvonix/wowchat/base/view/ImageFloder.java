/*
 * Holds one directory path behind a plain getter and setter.
 */
package com.obvonix.wowchat.base.view;

/**
 * 一个图片文件夹
 */
public class ImageFloder {
    private String dir;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }
}
