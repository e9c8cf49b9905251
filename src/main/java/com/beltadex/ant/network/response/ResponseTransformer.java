package com.beltadex.ant.network.response;

public class ResponseTransformer {
}
