/*
 * Holds a check code and a function code sent to test connectivity; functionCode starts at 0
 * unless set.
 */
package com.beltadex.ant.beans;

/**
 * @Description: 检测连通性的参数对象
 *
 */
public class SyncCheckConnect {
    private String checkCode;
    private int functionCode = 0;//0-连通性检测；1-发起搜索。

    public String getCheckCode() {
        return checkCode;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }
}
