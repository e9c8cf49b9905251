package com.beltadex.ant.task.fragment;

public class FragmentTaskRunner {
}
