/*
 * Holds one item to be shared: a text message, a file with its name, size, type and dimensions,
 * forwarded messages or shared contacts. Fields are public and set directly. withTxtFile fills the
 * file fields for a plain-text file and returns the same object for chaining.
 */
package com.beltadex.ant.beans;

import android.net.Uri;

import com.beltadex.ant.contactshare.Contact;
import com.beltadex.ant.ui.share.ForwardMessage;

import java.io.File;
import java.util.List;

/**
 * Desc: 分享的内容
 */
public class ShareContent {
    public String stringMessage;
    public Uri fileUri;
    public String fileName;
    public int width;
    public int height;
    public String contentType;
    public long size;
    public String fromAddress;
    public List<ForwardMessage> forwardMessages;
    public List<Contact> contactors;//转发的名片消息

    private boolean showSource;
    
    /**
     * Lists every public field; showSource is not included.
     */
    @Override
    public String toString() {
        return "ShareContent{" +
                "stringMessage='" + stringMessage + '\'' +
                ", fileUri=" + fileUri +
                ", fileName='" + fileName + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", contentType='" + contentType + '\'' +
                ", size=" + size +
                ", fromAddress='" + fromAddress + '\'' +
                ", forwardMessages=" + forwardMessages +
                ", contactors=" + contactors +
                '}';
    }

    /**
     * Overwrites fileUri, fileName, size and contentType and leaves the other fields as they were.
     * File.length() gives 0 when the file does not exist, so size would then be 0.
     */
    public ShareContent withTxtFile(File txtFile) {
        this.fileUri     = Uri.fromFile(txtFile);;
        this.fileName    = txtFile.getName();
        this.size        = txtFile.length();
        this.contentType = "text/plain";
        return this;
    }
}
