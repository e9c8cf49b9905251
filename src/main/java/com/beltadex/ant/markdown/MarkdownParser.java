package com.beltadex.ant.markdown;

public class MarkdownParser {
}
