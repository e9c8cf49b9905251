package com.beltadex.ant.dialog;

public class ProgressDialogUtil {
}
