package com.beltadex.ant;

public class VerifyIdentityActivity {
}
