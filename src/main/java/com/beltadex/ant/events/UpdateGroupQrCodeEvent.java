package com.beltadex.ant.events;

public class UpdateGroupQrCodeEvent {
}
