package com.beltadex.ant.broadcast;

public class ReportLogOperation {
}
