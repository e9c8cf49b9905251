package com.beltadex.ant.beans;

public class EmptyCursor {
}
