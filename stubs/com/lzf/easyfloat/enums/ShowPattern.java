// Stand-in for the EasyFloat floating-window library (not served): when a float shows.
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    ALL_TIME
}
