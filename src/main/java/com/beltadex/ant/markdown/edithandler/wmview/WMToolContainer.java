package com.beltadex.ant.markdown.edithandler.wmview;

public class WMToolContainer {
}
