package com.beltadex.ant.util;

public class DensityUtil2 {
}
