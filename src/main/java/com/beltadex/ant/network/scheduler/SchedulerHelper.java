package com.beltadex.ant.network.scheduler;

public class SchedulerHelper {
}
