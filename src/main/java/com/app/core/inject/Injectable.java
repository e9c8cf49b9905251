package com.app.core.inject;

public class Injectable {
}
