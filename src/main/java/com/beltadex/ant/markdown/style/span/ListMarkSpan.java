package com.beltadex.ant.markdown.style.span;

public class ListMarkSpan {
}
