package com.beltadex.ant.login.selectCountry;

public class CountrySelectionActivity {
}
