package com.beltadex.ant;

public class BaseActionBarActivity {
}
