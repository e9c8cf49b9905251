package com.beltadex.ant.beans;

public class MigrateCodeResult {
}
