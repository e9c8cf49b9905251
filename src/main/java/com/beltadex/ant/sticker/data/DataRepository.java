package com.beltadex.ant.sticker.data;

public class DataRepository {
}
