package com.codewaves.stickyheadergrid;

public class StickyHeaderGridLayoutManager {
}
