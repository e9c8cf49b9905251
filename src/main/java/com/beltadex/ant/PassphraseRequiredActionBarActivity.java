package com.beltadex.ant;

public class PassphraseRequiredActionBarActivity {
}
