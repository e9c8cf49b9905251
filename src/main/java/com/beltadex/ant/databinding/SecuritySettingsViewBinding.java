package com.beltadex.ant.databinding;

public class SecuritySettingsViewBinding {
}
