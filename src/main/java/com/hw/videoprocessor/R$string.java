package com.hw.videoprocessor;

public final class R$string {

	public static final int app_name=0x7f0e001b;

	private R$string() {
	}
}
