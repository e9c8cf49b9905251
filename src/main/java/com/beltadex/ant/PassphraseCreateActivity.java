package com.beltadex.ant;

public class PassphraseCreateActivity {
}
