// Stand-in for the EasyFloat floating-window library (not served): declared for the code that names it; members come with their callers.
package com.lzf.easyfloat.enums;

public class ShowPattern {
}
