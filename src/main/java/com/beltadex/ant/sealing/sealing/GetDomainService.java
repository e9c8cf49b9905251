package com.beltadex.ant.sealing.sealing;

public class GetDomainService {
}
