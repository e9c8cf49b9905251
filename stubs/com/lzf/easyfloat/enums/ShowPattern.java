package com.lzf.easyfloat.enums;

public class ShowPattern {
}
